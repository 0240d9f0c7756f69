/*
 * Builds the Lua global table server, whose functions act on the MinecraftServer read fresh from
 * Atomicoffe.currentServer on each call. Player lookups return the player entry of the table built
 * by PlayerEventContext.buildContext, so scripts get the same player shape as in event contexts.
 * Every function checks for a null server first and then returns a fixed fallback: nil for actions
 * and getPlayer, zero for getPlayerCount and runCommand, an empty list, "normal" difficulty, an
 * empty MOTD or a TPS of 20.
 */
package de.tordavia.atomicoffe.api;

import de.tordavia.atomicoffe.Atomicoffe;
import de.tordavia.atomicoffe.event.PlayerEventContext;
import de.tordavia.atomicoffe.script.LuaRuntime;

import net.minecraft.class_1267;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

public class ServerAPI {

    public static void inject(LuaRuntime runtime) {
        LuaTable server = new LuaTable();

        // server.broadcast(message)
        server.set("broadcast", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue msg) {
                MinecraftServer srv = Atomicoffe.currentServer;
                if (srv != null) {
                    // tojstring accepts any Lua value, so broadcast(5) or broadcast(nil) sends the
                    // value's string form instead of raising.
                    srv.method_3760().method_43514(class_2561.method_43470(msg.tojstring()), false);
                }
                return NIL;
            }
        });

        // server.getPlayers() -> list of player tables
        server.set("getPlayers", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                MinecraftServer srv = Atomicoffe.currentServer;
                LuaTable list = new LuaTable();
                if (srv == null) return list;
                int i = 1;
                for (class_3222 p : srv.method_3760().method_14571()) {
                    // A whole context is built for each online player only to keep its player
                    // entry; list positions start at 1 in the order method_14571 yields the
                    // players.
                    list.set(i++, PlayerEventContext.buildContext(p).get("player"));
                }
                return list;
            }
        });

        // server.getPlayer(name) -> player table or nil
        server.set("getPlayer", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue name) {
                MinecraftServer srv = Atomicoffe.currentServer;
                if (srv == null) return NIL;
                // When method_14566 finds no match for the given string the script gets nil rather
                // than an error.
                class_3222 p = srv.method_3760().method_14566(name.checkjstring());
                if (p == null) return NIL;
                return PlayerEventContext.buildContext(p).get("player");
            }
        });

        // server.getPlayerCount()
        server.set("getPlayerCount", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                MinecraftServer srv = Atomicoffe.currentServer;
                if (srv == null) return ZERO;
                return LuaValue.valueOf(srv.method_3760().method_14574());
            }
        });

        // server.runCommand(cmd) — runs as server console
        server.set("runCommand", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue cmd) {
                MinecraftServer srv = Atomicoffe.currentServer;
                if (srv == null) return ZERO;
                // Any exception from running the command is logged and swallowed, so a failing
                // command never reaches Lua; the caller gets ZERO either way and cannot tell
                // success from failure.
                try {
                    srv.method_3734().method_44252(
                            srv.method_3739(), cmd.checkjstring());
                } catch (Exception e) {
                    Atomicoffe.LOGGER.warn("[ServerAPI] runCommand error: {}", e.getMessage());
                }
                return ZERO;
            }
        });

        // server.getDifficulty() -> "peaceful"|"easy"|"normal"|"hard"
        server.set("getDifficulty", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                MinecraftServer srv = Atomicoffe.currentServer;
                // This fallback string matches the default branch of setDifficulty.
                if (srv == null) return LuaValue.valueOf("normal");
                return LuaValue.valueOf(srv.method_27728().method_207().method_15434());
            }
        });

        // server.setDifficulty(diff)
        server.set("setDifficulty", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue diff) {
                MinecraftServer srv = Atomicoffe.currentServer;
                if (srv == null) return NIL;
                // Matching is case-insensitive, and any text that is not peaceful, easy or hard,
                // including "normal" or a misspelling, selects field_5802; for example "HARD"
                // picks field_5807.
                class_1267 d = switch (diff.checkjstring().toLowerCase()) {
                    case "peaceful" -> class_1267.field_5801;
                    case "easy"     -> class_1267.field_5805;
                    case "hard"     -> class_1267.field_5807;
                    default         -> class_1267.field_5802;
                };
                srv.method_3776(d, true);
                return NIL;
            }
        });

        // server.setWeather(type) — "clear", "thunder", anything else rains
        server.set("setWeather", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue type) {
                MinecraftServer srv = Atomicoffe.currentServer;
                if (srv == null) return NIL;
                // Only the world returned by method_30002 is changed.
                class_3218 overworld = srv.method_30002();
                switch (type.checkjstring().toLowerCase()) {
                    // The three cases pass different argument sets: clear gives 6000 and 0 with
                    // both flags false, thunder gives 0 and 12000 with both flags true, and any
                    // other word, such as "rain", gives 0 and 12000 with only the first flag true.
                    case "clear"   -> overworld.method_27910(6000, 0, false, false);
                    case "thunder" -> overworld.method_27910(0, 12000, true, true);
                    default        -> overworld.method_27910(0, 12000, true, false);
                }
                return NIL;
            }
        });

        // server.getMotd() -> string
        server.set("getMotd", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                MinecraftServer srv = Atomicoffe.currentServer;
                if (srv == null) return LuaValue.valueOf("");
                return LuaValue.valueOf(srv.method_3818());
            }
        });

        // server.getTps() -> number
        server.set("getTps", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                MinecraftServer srv = Atomicoffe.currentServer;
                if (srv == null) return LuaValue.valueOf(20.0);
                // The value is used as average milliseconds per tick: TPS is 1000 divided by it
                // and capped at 20, so 50 gives 20, 100 gives 10 and 25 still gives 20.
                double avgMs = srv.method_54832();
                // A zero or negative average would divide to infinity or a negative rate, so it is
                // reported as 20 instead.
                if (avgMs <= 0) return LuaValue.valueOf(20.0);
                double tps = Math.min(20.0, 1000.0 / avgMs);
                return LuaValue.valueOf(tps);
            }
        });

        runtime.setGlobal("server", server);
    }
}
