package de.tordavia.atomicoffe.event;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Central event bus for Lua callbacks.
 *
 * <h2>Overview</h2>
 * <p>Lua scripts register callback functions with {@link #register(String, LuaFunction)}.
 * The Java side fires events with {@link #fire(String, LuaTable)}, passing a context
 * {@link LuaTable} as the single argument. {@link #fireCancellable} also evaluates the
 * callback's return value, allowing a Lua script to cancel the underlying game action
 * by returning {@code false}.
 *
 * <h2>Context structure</h2>
 * <p>The context table's exact fields depend on the event type. Common top-level keys include:
 * <ul>
 *   <li>{@code ctx.player} — a player table (see {@link PlayerEventContext})</li>
 *   <li>{@code ctx.block} — block id and pos (see {@link BlockEventContext})</li>
 *   <li>{@code ctx.entity} — entity type, uuid, pos (see {@link EntityEventContext})</li>
 * </ul>
 *
 * <h2>In-process storage</h2>
 * <p>Registered listeners live only in memory and are removed by {@link #clear()}.
 */
public class LuaEventBus {

    /**
     * Single shared instance. The listener map is a plain HashMap with no locking, so
     * registration, firing and clearing must not run concurrently.
     */
    public static final LuaEventBus INSTANCE = new LuaEventBus();

    private static final Logger LOGGER = LoggerFactory.getLogger("atomicoffe/events");

    // event-id -> list of Lua functions
    private final Map<String, List<LuaFunction>> listeners = new HashMap<>();

    private LuaEventBus() {}

    // ── Registration ───────────────────────────────────────────────────────

    public void register(String eventId, LuaFunction callback) {
        // Duplicates are not detected. Registering the same function twice makes it run twice per
        // fire. Callbacks run in registration order. A fire walks a snapshot of the list, so a
        // callback that registers during it is first called on the next fire.
        listeners.computeIfAbsent(eventId, k -> new CopyOnWriteArrayList<>()).add(callback);
    }

    // ── Firing ─────────────────────────────────────────────────────────────

    /**
     * Fire an event with a context table. Callbacks may return
     * a value but it is ignored in this overload.
     */
    public void fire(String eventId, LuaTable ctx) {
        List<LuaFunction> callbacks = listeners.get(eventId);
        // Events with no listeners return at once, so firing an unknown id is harmless.
        if (callbacks == null || callbacks.isEmpty()) return;

        // A null context reaches Lua as nil. The one-argument overload passes an empty table
        // instead.
        LuaValue ctxVal = ctx != null ? ctx : LuaValue.NIL;
        for (LuaFunction fn : callbacks) {
            // Each callback has its own try, so one failing script is logged and the remaining
            // callbacks still run.
            try {
                fn.call(ctxVal);
            } catch (Exception e) {
                LOGGER.error("[Lua] Error in '{}' callback: {}", eventId, e.getMessage(), e);
            }
        }
    }

    /**
     * Fire an event with no context (uses an empty table).
     */
    public void fire(String eventId) {
        fire(eventId, new LuaTable());
    }

    /**
     * Fire a cancellable event. Returns {@code false} if any callback returns
     * boolean {@code false}; {@code true} otherwise.
     *
     * @param eventId event identifier
     * @param ctx     context table passed to each callback invocation
     * @return whether the underlying game action should proceed
     */
    public boolean fireCancellable(String eventId, LuaTable ctx) {
        List<LuaFunction> callbacks = listeners.get(eventId);
        // With no listeners the action always proceeds.
        if (callbacks == null || callbacks.isEmpty()) return true;

        LuaValue ctxVal = ctx != null ? ctx : LuaValue.NIL;
        for (LuaFunction fn : callbacks) {
            try {
                LuaValue result = fn.call(ctxVal);
                // Only a real boolean false cancels. Returning nothing, nil or any other value
                // lets the action proceed. The first false stops the loop, so later callbacks are
                // not called.
                if (result.isboolean() && !result.toboolean()) return false;
            } catch (Exception e) {
                // A callback that throws does not cancel the action.
                LOGGER.error("[Lua] Error in '{}' callback: {}", eventId, e.getMessage(), e);
            }
        }
        return true;
    }

    // ── Lifecycle ──────────────────────────────────────────────────────────

    /** Clear all registered listeners. */
    public void clear() {
        // Drops every event id at once. Scripts have to register again after this, for example on
        // reload.
        listeners.clear();
        LOGGER.debug("[Lua] Event bus cleared.");
    }

    /** Number of registered callbacks across all events. */
    public int listenerCount() {
        // Counts registrations, so duplicates of one function are counted separately.
        return listeners.values().stream().mapToInt(List::size).sum();
    }
}
