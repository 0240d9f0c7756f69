/*
 * Builds the client global that Lua scripts use for HUD drawing, key bindings, chat messages,
 * player info and JSON messaging with the server, backed by static state that outlives a single
 * inject. inject first clears the S2C listener map and the HUD callback list, then installs Lua
 * functions that append to them. The HUD listener is registered with Fabric once, and each new key
 * binding id gets one tick listener. These engine listeners read the shared collections on every
 * frame or tick, so a re-inject swaps the Lua functions without stacking more listeners.
 * handleS2CPacket hands a channel's JSON string to the handlers stored for that channel.
 */
package de.tordavia.atomicoffe.api;

import de.tordavia.atomicoffe.network.LuaC2SPayload;
import de.tordavia.atomicoffe.network.LuaJsonCodec;
import de.tordavia.atomicoffe.script.LuaRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.ThreeArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;
import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lua API module for client-side functionality.  Injected as the {@code client} global in the Lua runtime.
 *
 * Sub-modules:
 * client.onHudRender(fn) — draw on the HUD each frame
 * client.registerKeybind(id, key, fn) — register a key binding
 * client.sendMessage(text) — show a message to the local player
 * client.getPlayer() — read-only player info
 * client.network.sendToServer(channel, tbl) — send a JSON packet to the server
 * client.network.onReceiveFromServer(channel, fn) — handle a JSON packet from the server
 *
 * HUD render callbacks receive a context table with:
 * ctx.drawRect(x, y, w, h, color)
 * ctx.drawText(text, x, y, color?)
 * ctx.drawTextCentered(text, cx, y, color?)
 * ctx.drawOverlay(color)    — full-screen color wash
 * ctx.screenWidth / ctx.screenHeight
 * ctx.tickDelta             — sub-tick interpolation (0–1)
 *
 */
public class ClientAPI {

    private static final Logger LOGGER = LoggerFactory.getLogger("atomicoffe/client");

    /**
     * S2C handlers registered via client.network.onReceiveFromServer().  Cleared on every inject via {@link #clearListeners()}.
     */
    private static final Map<String, List<LuaFunction>> s2cListeners = new HashMap<>();

    /**
     * HUD callbacks registered via client.onHudRender().  Cleared on every inject via {@link #clearListeners()}.
     */
    private static final List<LuaFunction> hudCallbacks = new ArrayList<>();
    /**
     * Set once the single Fabric HUD listener exists and never reset, so later injects reuse that
     * listener instead of adding another one per reload.
     */
    private static boolean hudListenerRegistered;

    /**
     * Keybinds registered via client.registerKeybind().  Bindings are kept across injects; callbacks are updated in-place on re-registration.
     */
    private static final Map<String, class_304> registeredKeybinds = new HashMap<>();
    /**
     * Maps a binding id to the Lua function that id's tick listener calls. Replacing an entry
     * changes what the existing listener runs, and clearListeners leaves this map alone, so a
     * callback from an older runtime stays active until its id is registered again.
     */
    private static final Map<String, LuaFunction> keybindCallbacks = new HashMap<>();

    private ClientAPI() {}

    // -------------------------------------------------------------------------
    // S2C listener management
    // -------------------------------------------------------------------------

    public static void handleS2CPacket(String channel, String json) {
        // A channel with no handlers returns before decoding, so packets nobody listens for cost
        // no JSON parsing.
        List<LuaFunction> handlers = s2cListeners.get(channel);
        if (handlers == null || handlers.isEmpty()) return;
        // One decoded table is shared by all handlers, so a handler that changes it affects what
        // later handlers in the list see.
        LuaTable data = LuaJsonCodec.decode(json);
        for (LuaFunction fn : handlers) {
            // Each handler runs in its own try, so an exception is logged and the loop moves on;
            // one failing script function does not stop the rest.
            try {
                fn.call(data);
            } catch (Exception e) {
                LOGGER.error("[Lua] client.network.onReceiveFromServer('{}') error: {}", channel, e.getMessage(), e);
            }
        }
    }

    /** Clears S2C listeners and HUD callbacks. */
    public static void clearListeners() {
        // Keybinds and their callbacks are kept.
        s2cListeners.clear();
        hudCallbacks.clear();
    }

    // -------------------------------------------------------------------------
    // Inject
    // -------------------------------------------------------------------------

    /**
     * Builds and injects the {@code client} table into {@code runtime}.
     *
     * @param runtime the active Lua runtime
     */
    public static void inject(LuaRuntime runtime) {
        // Clearing before building means functions registered by the previous script run stop
        // receiving HUD frames and server packets before the new runtime registers its own.
        clearListeners();

        LuaTable clientTable = new LuaTable();

        // ===========================================================
        // client.onHudRender(fn)
        // ===========================================================
        // Callbacks go into the shared list, which each inject clears first.
        clientTable.set("onHudRender", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue fn) {
                // A non-function argument is ignored with a warning rather than raising a Lua
                // error.
                if (!fn.isfunction()) {
                    LOGGER.warn("[Lua] client.onHudRender: expected a function argument");
                    return NIL;
                }
                hudCallbacks.add((LuaFunction) fn);
                return NIL;
            }
        });

        // The first inject registers the one HUD listener, which draws the shared callback list.
        if (!hudListenerRegistered) {
            hudListenerRegistered = true;
            // The listener reads hudCallbacks at draw time, so callbacks added or cleared later
            // take effect on the next frame without registering again.
            HudRenderCallback.EVENT.register((drawContext, renderTickCounter) -> {
                // With no callbacks, the early return skips building a context table every frame.
                if (hudCallbacks.isEmpty()) return;
                class_310 mc = class_310.method_1551();
                int sw = mc.method_22683().method_4486();
                int sh = mc.method_22683().method_4502();
                // A fresh context is built each frame because its draw functions capture this
                // frame's draw context and size; the float from method_60637(true) becomes
                // ctx.tickDelta.
                LuaTable ctx = buildHudContext(drawContext, mc, sw, sh, renderTickCounter.method_60637(true));
                for (LuaFunction fn : hudCallbacks) {
                    try {
                        fn.call(ctx);
                    } catch (Exception e) {
                        LOGGER.error("[Lua] HUD render callback error: {}", e.getMessage());
                    }
                }
            });
        }

        // ===========================================================
        // client.registerKeybind(id, glfwKey, callback)
        // ===========================================================
        clientTable.set("registerKeybind", new ThreeArgFunction() {
            @Override
            public LuaValue call(LuaValue idVal, LuaValue keyVal, LuaValue fnVal) {
                if (!fnVal.isfunction()) {
                    LOGGER.warn("[Lua] client.registerKeybind: third argument must be a function");
                    return NIL;
                }

                // tojstring does not fail on nil but yields the text nil, so a missing id still
                // becomes a binding id.
                String bindId  = idVal.tojstring();
                String keyName = keyVal.tojstring().toUpperCase();

                // Resolve GLFW key code — accept "SPACE", "KEY_SPACE" or "GLFW_KEY_SPACE"
                if (!keyName.startsWith("GLFW_KEY_")) {
                    if (keyName.startsWith("KEY_")) {
                        keyName = "GLFW_" + keyName;
                    } else {
                        keyName = "GLFW_KEY_" + keyName;
                    }
                }

                // For example "space" becomes "GLFW_KEY_SPACE", "key_a" becomes "GLFW_KEY_A", and
                // "GLFW_KEY_F5" is kept. The normalised name is then looked up by reflection as a
                // field of the GLFW class.
                int glfwKey;
                try {
                    // getInt(null) reads a static field. A name with no such field lands in the
                    // catch, and nothing is registered or replaced.
                    glfwKey = GLFW.class.getField(keyName).getInt(null);
                } catch (NoSuchFieldException | IllegalAccessException ex) {
                    LOGGER.warn("[Lua] client.registerKeybind: unknown key '{}' (tried GLFW field '{}')",
                            keyVal.tojstring(), keyName);
                    return NIL;
                }

                LuaFunction fn = (LuaFunction) fnVal;

                if (registeredKeybinds.containsKey(bindId)) {
                    // Re-binding: update callback in-place instead of registering again
                    keybindCallbacks.put(bindId, fn);
                    LOGGER.info("[Lua] Re-bound keybind '{}' (reuse existing binding)", bindId);
                } else {
                    // First registration for this id
                    class_304 kb = KeyBindingHelper.registerKeyBinding(new class_304(
                            "key." + bindId,
                            class_3675.class_307.field_1668,
                            glfwKey,
                            class_304.class_11900.field_62556
                    ));
                    // The binding object is stored so that a later call with the same id only
                    // swaps the callback. The glfwKey given in that later call is not used.
                    registeredKeybinds.put(bindId, kb);
                    keybindCallbacks.put(bindId, fn);

                    // Register a tick listener that dispatches to the current callback
                    ClientTickEvents.END_CLIENT_TICK.register(client -> {
                        // The loop drains every queued press, so several presses within one tick
                        // each run the callback. The callback is looked up by id on each pass, so
                        // a re-registration takes effect in the existing listener.
                        while (kb.method_1436()) {
                            LuaFunction current = keybindCallbacks.get(bindId);
                            if (current == null) return;
                            try {
                                current.call();
                            } catch (Exception e) {
                                LOGGER.error("[Lua] Keybind '{}' callback error: {}", bindId, e.getMessage());
                            }
                        }
                    });
                    LOGGER.info("[Lua] Registered keybind '{}'", bindId);
                }

                return NIL;
            }
        });

        // ===========================================================
        // client.sendMessage(text)
        // ===========================================================
        clientTable.set("sendMessage", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue msg) {
                class_310 mc = class_310.method_1551();
                // When field_1724 is null the message is dropped silently instead of raising an
                // error.
                if (mc.field_1724 != null) {
                    mc.field_1724.method_7353(class_2561.method_43470(msg.tojstring()), false);
                }
                return NIL;
            }
        });

        // ===========================================================
        // client.getPlayer()
        // ===========================================================
        clientTable.set("getPlayer", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                class_310 mc = class_310.method_1551();
                // Returns nil instead of a table when there is no player object, so scripts must
                // check the result before indexing it.
                if (mc.field_1724 == null) return NIL;

                LuaTable p = new LuaTable();
                p.set("name",    valueOf(mc.field_1724.method_5477().getString()));
                p.set("x",       valueOf(mc.field_1724.method_23317()));
                p.set("y",       valueOf(mc.field_1724.method_23318()));
                p.set("z",       valueOf(mc.field_1724.method_23321()));

                // The coordinates are given both flat and in a nested pos table with the same
                // values. Both are read at call time and do not follow later movement.
                LuaTable pos = new LuaTable();
                pos.set("x", valueOf(mc.field_1724.method_23317()));
                pos.set("y", valueOf(mc.field_1724.method_23318()));
                pos.set("z", valueOf(mc.field_1724.method_23321()));
                p.set("pos", pos);

                class_1799 held = mc.field_1724.method_6047();
                // An empty stack is reported as minecraft:air instead of being looked up in the
                // item registry.
                String heldId  = held.method_7960() ? "minecraft:air"
                        : class_7923.field_41178.method_10221(held.method_7909()).toString();
                p.set("mainHandItem", valueOf(heldId));

                return p;
            }
        });

        // ===========================================================
        // client.network.sendToServer(channel, data)
        // ===========================================================
        LuaTable networkTable = new LuaTable();

        networkTable.set("sendToServer", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue channelVal, LuaValue dataVal) {
                // A non-string channel raises a Lua error. A non-table payload is replaced by an
                // empty table, so a packet is still sent, with the JSON encoded from that empty
                // table.
                String channel = channelVal.checkjstring();
                LuaTable data  = dataVal.istable() ? (LuaTable) dataVal : new LuaTable();
                String json    = LuaJsonCodec.encode(data);
                ClientPlayNetworking.send(new LuaC2SPayload(channel, json));
                return NIL;
            }
        });

        // ===========================================================
        // client.network.onReceiveFromServer(channel, fn)
        // ===========================================================
        networkTable.set("onReceiveFromServer", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue channelVal, LuaValue fnVal) {
                if (!fnVal.isfunction()) {
                    LOGGER.warn("[Lua] client.network.onReceiveFromServer: second arg must be a function");
                    return NIL;
                }
                String channel = channelVal.checkjstring();
                // Handlers accumulate per channel in registration order. handleS2CPacket calls
                // them in that order until the next inject clears the map.
                s2cListeners.computeIfAbsent(channel, k -> new ArrayList<>())
                        .add((LuaFunction) fnVal);
                return NIL;
            }
        });

        clientTable.set("network", networkTable);

        runtime.setGlobal("client", clientTable);
    }

    // -------------------------------------------------------------------------
    // HUD context builder
    // -------------------------------------------------------------------------

    private static LuaTable buildHudContext(
            class_332 dc, class_310 mc, int sw, int sh, float tickDelta) {
        // Each draw function captures dc, mc, sw and sh from this call. A script that keeps ctx
        // and calls it in a later frame draws with the old draw context and size.
        LuaTable ctx = new LuaTable();
        ctx.set("screenWidth",  LuaValue.valueOf(sw));
        ctx.set("screenHeight", LuaValue.valueOf(sh));
        ctx.set("tickDelta",    LuaValue.valueOf(tickDelta));

        ctx.set("drawRect", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                // checkint raises a Lua error on a missing or non-numeric argument. The HUD
                // listener catches and logs it, so one bad call ends that callback for the current
                // frame.
                int x = args.checkint(1), y = args.checkint(2);
                int w = args.checkint(3), h = args.checkint(4);
                int color = args.checkint(5);
                // The Lua API takes width and height, while the draw call takes two corners. For
                // example, drawRect(10, 20, 30, 5, c) passes the corners (10, 20) and (40, 25).
                dc.method_25294(x, y, x + w, y + h, color);
                return NIL;
            }
        });

        ctx.set("drawText", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String text  = args.checkjstring(1);
                int    x     = args.checkint(2);
                int    y     = args.checkint(3);
                // The default is opaque white; a colour with zero alpha draws nothing.
                int    color = args.optint(4, 0xFFFFFFFF);
                dc.method_25303(mc.field_1772, text, x, y, color);
                return NIL;
            }
        });

        ctx.set("drawTextCentered", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                String text  = args.checkjstring(1);
                int    cx    = args.checkint(2);
                int    y     = args.checkint(3);
                // It uses the same opaque white default as drawText, and cx is passed through
                // unchanged as the centring position.
                int    color = args.optint(4, 0xFFFFFFFF);
                dc.method_25300(mc.field_1772, text, cx, y, color);
                return NIL;
            }
        });

        ctx.set("drawOverlay", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue colorVal) {
                int color = colorVal.checkint();
                // The fill spans from (0, 0) to the width and height captured when this context
                // was built, so it covers the whole area reported to scripts.
                dc.method_25294(0, 0, sw, sh, color);
                return NIL;
            }
        });

        return ctx;
    }
}
