package de.tordavia.atomicoffe.api;

import de.tordavia.atomicoffe.Atomicoffe;
import de.tordavia.atomicoffe.script.LuaRuntime;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

/**
 * All state is static and shared by every runtime this is injected into. clear() from any script
 * resets it for all of them.
 */
public class SchedulerAPI {

    private record OneshotTask(long fireAtTick, LuaFunction fn) {}

    private static class RepeatingTask {
        final int interval;
        final LuaFunction fn;
        long nextFireTick;
        RepeatingTask(int interval, long currentTick, LuaFunction fn) {
            this.interval = interval;
            this.fn = fn;
            this.nextFireTick = currentTick + interval;
        }
    }

    private static final List<OneshotTask> pending = new CopyOnWriteArrayList<>();
    private static final Map<Integer, RepeatingTask> repeating = new ConcurrentHashMap<>();
    private static final AtomicInteger nextId = new AtomicInteger(1);
    /**
     * Counts only tickServer calls since the last clearAll, and every delay is measured against
     * it.
     */
    private static volatile long serverTick = 0;

    // Advances the tick counter and runs every task that is due; meant to be called once per server tick.
    public static void tickServer(MinecraftServer server) {
        // The counter is incremented before the scan. A task queued with after(0, fn) or after(1,
        // fn) therefore fires on the next call, never immediately.
        serverTick++;
        long now = serverTick;

        List<OneshotTask> fired = new ArrayList<>();
        // Iterating a CopyOnWriteArrayList walks a snapshot, so a task that a callback adds is
        // first checked on the next tick. Fired tasks are removed afterwards one by one, each as its
        // first equal entry, so an equal task that a callback adds stays queued.
        for (OneshotTask task : pending) {
            if (now >= task.fireAtTick()) {
                fired.add(task);
                try { task.fn().call(); } catch (Exception e) {
                    Atomicoffe.LOGGER.warn("[Scheduler] one-shot error: {}", e.getMessage());
                }
            }
        }
        fired.forEach(pending::remove);

        for (RepeatingTask task : repeating.values()) {
            if (now >= task.nextFireTick) {
                // The next run is counted from now, not from the old deadline, so a late run
                // shifts the schedule instead of catching up. every(20, fn) called at tick 5 fires
                // at 25, 45, 65 and so on.
                task.nextFireTick = now + task.interval;
                try { task.fn.call(); } catch (Exception e) {
                    Atomicoffe.LOGGER.warn("[Scheduler] repeating error: {}", e.getMessage());
                }
            }
        }
    }

    public static void clearAll() {
        pending.clear();
        repeating.clear();
        serverTick = 0;
    }

    public static void inject(LuaRuntime runtime) {
        LuaTable sched = new LuaTable();

        // after(ticks, fn) — run fn once after N server ticks
        sched.set("after", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue ticks, LuaValue fn) {
                if (fn instanceof LuaFunction lf) {
                    // Zero or negative ticks make the task fire on the next tick.
                    long fireAt = serverTick + ticks.checkint();
                    pending.add(new OneshotTask(fireAt, lf));
                    return LuaValue.NIL;
                }
                throw new LuaError("schedule.after: second argument must be a function");
            }
        });

        // every(ticks, fn) — run fn every N ticks, returns an id for cancel()
        sched.set("every", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue ticks, LuaValue fn) {
                if (fn instanceof LuaFunction lf) {
                    int id = nextId.getAndIncrement();
                    // The interval is not checked. An interval of 0 or less makes the task run on
                    // every tick.
                    repeating.put(id, new RepeatingTask(ticks.checkint(), serverTick, lf));
                    return LuaValue.valueOf(id);
                }
                throw new LuaError("schedule.every: second argument must be a function");
            }
        });

        // cancel(id) — stop a repeating task
        sched.set("cancel", new OneArgFunction() {
            @Override public LuaValue call(LuaValue id) {
                // Unknown ids are ignored.
                repeating.remove(id.checkint());
                return LuaValue.NIL;
            }
        });

        // clear() — cancel all scheduled tasks
        sched.set("clear", new ZeroArgFunction() {
            @Override public LuaValue call() {
                // This also resets the tick counter. nextId is not reset, so ids handed out
                // earlier are never reused.
                clearAll();
                return LuaValue.NIL;
            }
        });

        runtime.setGlobal("schedule", sched);
    }
}
