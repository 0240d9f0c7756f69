/*
 * Exposes a Lua global table named scoreboard whose functions read and change values on the
 * running server's class_269, addressed by a player name and an objective name. Each function
 * fetches that class_269 through getScoreboard and then finds the objective with method_1170. A
 * missing server or objective makes the call a no-op that returns nil, zero for add, or an empty
 * table for getObjectives.
 */
package de.tordavia.atomicoffe.api;

import de.tordavia.atomicoffe.Atomicoffe;
import de.tordavia.atomicoffe.script.LuaRuntime;

import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_274;
import net.minecraft.class_9014;
import net.minecraft.class_9015;
import net.minecraft.server.MinecraftServer;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.ThreeArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

/**
 * Lua {@code scoreboard} API.
 *
 * <p>Score methods take a player name rather than a player object.</p>
 *
 * <pre>
 * local kills = scoreboard.get("Steve", "kills")
 * scoreboard.add("Steve", "kills", 1)
 * scoreboard.set("Steve", "deaths", 0)
 * scoreboard.reset("Steve", "kills")
 * scoreboard.createObjective("kills", "Kills")
 * </pre>
 */
public class ScoreboardAPI {

    public static void inject(LuaRuntime runtime) {
        LuaTable sb = new LuaTable();

        sb.set("get", new TwoArgFunction() {
            // With no server running this returns nil before either argument is checked, so bad
            // arguments raise a Lua error only while a server is up; an unknown objective also
            // gives nil rather than an error.
            @Override public LuaValue call(LuaValue playerName, LuaValue objective) {
                class_269 sc = getScoreboard();
                if (sc == null) return NIL;
                class_266 obj = sc.method_1170(objective.checkjstring());
                if (obj == null) return NIL;
                class_9014 access =
                        sc.method_1180(class_9015.method_55422(playerName.checkjstring()), obj);
                return LuaValue.valueOf(access.method_55409());
            }
        });

        sb.set("set", new ThreeArgFunction() {
            @Override public LuaValue call(LuaValue playerName, LuaValue objective, LuaValue value) {
                class_269 sc = getScoreboard();
                if (sc == null) return NIL;
                class_266 obj = sc.method_1170(objective.checkjstring());
                if (obj == null) return NIL;
                class_9014 access =
                        sc.method_1180(class_9015.method_55422(playerName.checkjstring()), obj);
                // checkint raises a Lua error for a non-numeric value before anything is written.
                access.method_55410(value.checkint());
                return NIL;
            }
        });

        sb.set("add", new ThreeArgFunction() {
            @Override public LuaValue call(LuaValue playerName, LuaValue objective, LuaValue delta) {
                class_269 sc = getScoreboard();
                // Returning ZERO here and on a missing objective keeps add's result numeric even
                // when nothing changed, whereas get and set return nil.
                if (sc == null) return ZERO;
                class_266 obj = sc.method_1170(objective.checkjstring());
                if (obj == null) return ZERO;
                class_9014 access =
                        sc.method_1180(class_9015.method_55422(playerName.checkjstring()), obj);
                // Reads the current value, adds delta and writes the sum back, so a current 10
                // with delta 5 stores and returns 15; the int sum wraps negative past
                // Integer.MAX_VALUE.
                int newScore = access.method_55409() + delta.checkint();
                access.method_55410(newScore);
                return LuaValue.valueOf(newScore);
            }
        });

        sb.set("reset", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue playerName, LuaValue objective) {
                class_269 sc = getScoreboard();
                if (sc == null) return NIL;
                class_266 obj = sc.method_1170(objective.checkjstring());
                if (obj == null) return NIL;
                class_9014 access =
                        sc.method_1180(class_9015.method_55422(playerName.checkjstring()), obj);
                access.method_55415();
                return NIL;
            }
        });

        sb.set("createObjective", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue name, LuaValue displayName) {
                class_269 sc = getScoreboard();
                if (sc == null) return NIL;
                String n = name.checkjstring();
                // An objective already registered under this name makes the call return early, so
                // a second createObjective with a new display name neither raises nor changes the
                // first one.
                if (sc.method_1170(n) != null) {
                    return NIL;
                }
                sc.method_1168(
                        n,
                        class_274.field_1468,
                        class_2561.method_43470(displayName.optjstring(n)),
                        class_274.class_275.field_1472,
                        false,
                        null
                );
                return NIL;
            }
        });

        sb.set("getObjectives", new ZeroArgFunction() {
            @Override public LuaValue call() {
                class_269 sc = getScoreboard();
                LuaTable list = new LuaTable();
                if (sc == null) return list;
                int i = 1;
                // Entries are numbered from 1 in the order method_1151 yields them, giving a Lua
                // sequence of the strings from method_1113.
                for (class_266 obj : sc.method_1151()) {
                    list.set(i++, LuaValue.valueOf(obj.method_1113()));
                }
                return list;
            }
        });

        runtime.setGlobal("scoreboard", sb);
    }

    private static class_269 getScoreboard() {
        // Read on every call rather than cached, so functions injected before a server exists
        // start working once Atomicoffe.currentServer is set.
        MinecraftServer srv = Atomicoffe.currentServer;
        return srv == null ? null : srv.method_3845();
    }
}
