/*
 * Installs three globals into a Lua runtime. onEvent passes a string id and function to the
 * runtime's event bus. print and the logger table route text to the "atomicoffe/script" logger
 * with a "[Lua]" prefix. Bad arguments to onEvent log a warning and return nil instead of raising
 * a Lua error, so the script keeps running.
 */
package de.tordavia.atomicoffe.api;

import de.tordavia.atomicoffe.event.LuaEventBus;
import de.tordavia.atomicoffe.script.LuaRuntime;

import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Injects the top-level Lua globals: {@code onEvent}, {@code print} and
 * {@code logger}.
 */
public class GlobalAPI {

    private static final Logger LOGGER =
            LoggerFactory.getLogger("atomicoffe/script");

    private GlobalAPI() {}

    public static void inject(LuaRuntime runtime) {
        // The bus is fetched once, so every onEvent registration from this runtime goes to that
        // same bus.
        LuaEventBus bus = runtime.getEventBus();

        // -----------------------------------------------------------------------
        // onEvent(id, fn) — event bus subscription
        // -----------------------------------------------------------------------
        runtime.setGlobal("onEvent", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue eventId, LuaValue fn) {
                if (!eventId.isstring()) {
                    LOGGER.warn("[Lua] onEvent: first argument must be a string event id");
                    return LuaValue.NIL;
                }
                if (!fn.isfunction()) {
                    LOGGER.warn("[Lua] onEvent: second argument must be a function");
                    return LuaValue.NIL;
                }
                // The cast holds because isfunction was checked just above.
                bus.register(eventId.tojstring(), (LuaFunction) fn);
                return LuaValue.NIL;
            }
        });

        // Override print → log at INFO
        runtime.setGlobal("print", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                StringBuilder sb = new StringBuilder();
                // Arguments are joined with tabs like stock Lua print, e.g. print("a", 1) logs
                // "[Lua] a\t1"; a call with no arguments logs just the prefix.
                for (int i = 1; i <= args.narg(); i++) {
                    if (i > 1) sb.append('\t');
                    sb.append(args.arg(i).tojstring());
                }
                LOGGER.info("[Lua] {}", sb);
                return LuaValue.NIL;
            }
        });

        LuaTable loggerTable = new LuaTable();

        // Each logger function is one-argument, so only the first value is logged and any further
        // arguments are dropped.
        loggerTable.set("info", new OneArgFunction() {
            @Override public LuaValue call(LuaValue msg) {
                LOGGER.info("[Lua] {}", msg.tojstring());
                return LuaValue.NIL;
            }
        });

        loggerTable.set("warn", new OneArgFunction() {
            @Override public LuaValue call(LuaValue msg) {
                LOGGER.warn("[Lua] {}", msg.tojstring());
                return LuaValue.NIL;
            }
        });

        loggerTable.set("error", new OneArgFunction() {
            @Override public LuaValue call(LuaValue msg) {
                LOGGER.error("[Lua] {}", msg.tojstring());
                return LuaValue.NIL;
            }
        });

        runtime.setGlobal("logger", loggerTable);
    }
}
