/*
 * Wraps one class_3222 player in a Lua table stored under ctx.player, and BlockEventContext reuses
 * that sub-table by taking ctx.player out of the result. The name, uuid, gamemode and pos fields
 * are copied once at build time. Every function field is a closure over the same player that reads
 * or changes it only when a script calls it. Bad arguments caught by checkint, checkdouble or
 * checkjstring raise Lua errors inside the callback, and LuaEventBus catches and logs those per
 * callback. Advancement calls go through grantOrRevoke, which does nothing unless
 * Atomicoffe.currentServer is set.
 */
package de.tordavia.atomicoffe.event;

import de.tordavia.atomicoffe.Atomicoffe;

import net.minecraft.class_1293;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1934;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5454;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_5905;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

/**
 * Builds the Lua context table passed to event callbacks.
 *
 * <p>Player fields:
 * <pre>
 *   ctx.player.name
 *   ctx.player.uuid                      -- String
 *   ctx.player.gamemode                  -- "survival", "creative", etc.
 *   ctx.player.pos.{x,y,z}              -- numbers
 *   ctx.player.getHealth()              -- returns float
 *   ctx.player.getMaxHealth()
 *   ctx.player.setHealth(hp)
 *   ctx.player.getFoodLevel()           -- returns int (0–20)
 *   ctx.player.setFoodLevel(n)
 *   ctx.player.getSaturation()          -- returns float
 *   ctx.player.setSaturation(n)
 *   ctx.player.getXpLevel()             -- total xp levels
 *   ctx.player.addXp(amount)            -- add experience points
 *   ctx.player.setXpLevel(level)        -- set experience level directly
 *   ctx.player.getMainHandItem()        -- item id string
 *   ctx.player.give(itemId, [count])
 *   ctx.player.clearInventory()
 *   ctx.player.teleport(x, y, z)
 *   ctx.player.setGamemode(mode)
 *   ctx.player.grantAdvancement(id)     -- grant an advancement by id
 *   ctx.player.revokeAdvancement(id)    -- revoke an advancement by id
 *   ctx.player.addEffect(id, duration, amplifier) -- apply a status effect
 *   ctx.player.removeEffect(id)         -- remove a status effect
 *   ctx.player.getEffects()             -- returns array of {id, duration, amplifier}
 *   ctx.player.tell(text)
 *   ctx.player.sendActionBar(text)
 *   ctx.player.sendTitle(title, subtitle, [fadeIn], [stay], [fadeOut])
 *   ctx.player.kick(reason)
 * </pre>
 */
public class PlayerEventContext {

    private PlayerEventContext() {}

    /**
     * Each call builds fresh tables. A script that keeps the result holds copied fields that go
     * stale, while its functions keep acting on the live player.
     */
    public static LuaTable buildContext(class_3222 player) {
        LuaTable ctx = new LuaTable();

        // ─── player sub-table ───────────────────────────────────────────────
        LuaTable t = new LuaTable();
        t.set("name", LuaValue.valueOf(player.method_5477().getString()));
        t.set("uuid", LuaValue.valueOf(player.method_5845()));
        // The gamemode is read only here, so a later setGamemode call leaves this string unchanged
        // in the same table.
        t.set("gamemode", LuaValue.valueOf(
                player.field_13974.method_14257().method_15434()));

        // This pos table is a snapshot and is not refreshed by teleport. Scripts needing the new
        // position must build a new context.
        LuaTable pos = new LuaTable();
        pos.set("x", LuaValue.valueOf(player.method_23317()));
        pos.set("y", LuaValue.valueOf(player.method_23318()));
        pos.set("z", LuaValue.valueOf(player.method_23321()));
        t.set("pos", pos);

        // Health
        t.set("getHealth", new ZeroArgFunction() {
            @Override public LuaValue call() {
                // Getters read the player on every call, so the values reflect any setter already
                // run in the same callback.
                return LuaValue.valueOf(player.method_6032());
            }
        });
        t.set("getMaxHealth", new ZeroArgFunction() {
            @Override public LuaValue call() {
                return LuaValue.valueOf(player.method_6063());
            }
        });
        t.set("setHealth", new OneArgFunction() {
            @Override public LuaValue call(LuaValue hp) {
                // checkdouble raises a Lua error for a non-number. The value is narrowed to float
                // before it reaches the player, so extra double precision is dropped.
                player.method_6033((float) hp.checkdouble());
                return LuaValue.NIL;
            }
        });

        // Hunger
        t.set("getFoodLevel", new ZeroArgFunction() {
            @Override public LuaValue call() {
                return LuaValue.valueOf(player.method_7344().method_7586());
            }
        });
        t.set("setFoodLevel", new OneArgFunction() {
            @Override public LuaValue call(LuaValue v) {
                // checkint rejects non-numeric input with a Lua error before the food value is
                // touched.
                player.method_7344().method_7580(v.checkint());
                return LuaValue.NIL;
            }
        });
        t.set("getSaturation", new ZeroArgFunction() {
            @Override public LuaValue call() {
                return LuaValue.valueOf(player.method_7344().method_7589());
            }
        });
        t.set("setSaturation", new OneArgFunction() {
            @Override public LuaValue call(LuaValue v) {
                player.method_7344().method_7581((float) v.checkdouble());
                return LuaValue.NIL;
            }
        });

        // XP
        t.set("getXpLevel", new ZeroArgFunction() {
            @Override public LuaValue call() {
                return LuaValue.valueOf(player.field_7520);
            }
        });
        t.set("addXp", new OneArgFunction() {
            @Override public LuaValue call(LuaValue v) {
                // The amount must be convertible to an int, or the call raises a Lua error and no
                // experience is added.
                player.method_7255(v.checkint());
                return LuaValue.NIL;
            }
        });
        t.set("setXpLevel", new OneArgFunction() {
            @Override public LuaValue call(LuaValue v) {
                // The level from Lua goes to the first call, and a fixed zero goes to the second
                // call every time, whatever level is given.
                player.method_14252(v.checkint());
                player.method_14228(0);
                return LuaValue.NIL;
            }
        });

        // Inventory
        t.set("getMainHandItem", new ZeroArgFunction() {
            @Override public LuaValue call() {
                class_1799 stack = player.method_6047();
                // An empty stack returns "minecraft:air" without a registry lookup, so scripts
                // always receive a string.
                if (stack.method_7960()) return LuaValue.valueOf("minecraft:air");
                return LuaValue.valueOf(
                        class_7923.field_41178.method_10221(stack.method_7909()).toString());
            }
        });
        t.set("give", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue itemId, LuaValue count) {
                // The id string is parsed and looked up in the item registry. count.optint(1)
                // makes the count optional: give("minecraft:apple") builds a stack of 1, and
                // give("minecraft:apple", 5) builds a stack of 5.
                class_1792 item = class_7923.field_41178.method_63535(
                        class_2960.method_60654(itemId.checkjstring()));
                player.method_64399(new class_1799(item, count.optint(1)));
                return LuaValue.NIL;
            }
        });
        t.set("clearInventory", new ZeroArgFunction() {
            @Override public LuaValue call() {
                // Takes no arguments and returns nil. The whole inventory object is cleared in one
                // call.
                player.method_31548().method_5448();
                return LuaValue.NIL;
            }
        });

        // Actions
        t.set("teleport", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                // All three coordinates are required. A missing or non-numeric one raises a Lua
                // error before the player is moved.
                double x = args.checkdouble(1);
                double y = args.checkdouble(2);
                double z = args.checkdouble(3);
                // Only x, y and z come from Lua. Every other part of the target is taken from the
                // player itself or from constants.
                player.method_61275(new class_5454(
                        player.method_51469(),
                        new class_243(x, y, z),
                        class_243.field_1353,
                        player.method_36454(),
                        player.method_36455(),
                        class_5454.field_52245
                ));
                return LuaValue.NIL;
            }
        });
        t.set("setGamemode", new OneArgFunction() {
            @Override public LuaValue call(LuaValue mode) {
                // The name is required as a string. The constant passed as the second argument is
                // what the lookup is given for names it does not match.
                class_1934 gm = class_1934.method_8378(mode.checkjstring(), class_1934.field_9215);
                player.method_7336(gm);
                return LuaValue.NIL;
            }
        });

        // Advancements
        t.set("grantAdvancement", new OneArgFunction() {
            @Override public LuaValue call(LuaValue advId) {
                grantOrRevoke(player, advId.checkjstring(), true);
                return LuaValue.NIL;
            }
        });
        t.set("revokeAdvancement", new OneArgFunction() {
            @Override public LuaValue call(LuaValue advId) {
                grantOrRevoke(player, advId.checkjstring(), false);
                return LuaValue.NIL;
            }
        });

        // Effects (unknown ids are ignored)
        t.set("addEffect", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                String effectId = args.checkjstring(1);
                // Duration and amplifier are optional. addEffect("minecraft:speed") uses 200 and
                // 0, and addEffect("minecraft:speed", 100, 2) uses 100 and 2.
                int duration = args.optint(2, 200);
                int amplifier = args.optint(3, 0);
                class_2960 id = class_2960.method_60654(effectId);
                // The lookup yields an Optional, so an unregistered effect id applies nothing and
                // raises no error.
                class_7923.field_41174.method_10223(id)
                        .ifPresent(entry -> player.method_6092(new class_1293(entry, duration, amplifier)));
                return LuaValue.NIL;
            }
        });
        t.set("removeEffect", new OneArgFunction() {
            @Override public LuaValue call(LuaValue idVal) {
                class_2960 id = class_2960.method_60654(idVal.checkjstring());
                // Unknown ids are skipped the same way as in addEffect, so removing an effect that
                // is not registered is a no-op.
                class_7923.field_41174.method_10223(id).ifPresent(player::method_6016);
                return LuaValue.NIL;
            }
        });
        t.set("getEffects", new ZeroArgFunction() {
            @Override public LuaValue call() {
                LuaTable list = new LuaTable();
                // Lua arrays start at 1, so the counter begins there. With three active effects
                // the keys are 1, 2 and 3 and #list is 3. With none, an empty table is returned.
                int i = 1;
                for (class_1293 eff : player.method_6026()) {
                    LuaTable entry = new LuaTable();
                    String effId = eff.method_5579().method_40230()
                            .map(k -> k.method_29177().toString()).orElse("unknown");
                    entry.set("id", LuaValue.valueOf(effId));
                    entry.set("duration", LuaValue.valueOf(eff.method_5584()));
                    entry.set("amplifier", LuaValue.valueOf(eff.method_5578()));
                    list.set(i++, entry);
                }
                return list;
            }
        });

        // Communication
        t.set("tell", new OneArgFunction() {
            @Override public LuaValue call(LuaValue msg) {
                // tojstring accepts any Lua value, so tell(nil) or tell(42) sends the value's
                // string form instead of raising an error.
                player.method_64398(class_2561.method_43470(msg.tojstring()));
                return LuaValue.NIL;
            }
        });
        t.set("sendActionBar", new OneArgFunction() {
            @Override public LuaValue call(LuaValue msg) {
                player.method_7353(class_2561.method_43470(msg.tojstring()), true);
                return LuaValue.NIL;
            }
        });
        t.set("sendTitle", new VarArgFunction() {
            @Override public Varargs invoke(Varargs args) {
                // Every argument is optional. sendTitle("Hi") sends title "Hi", an empty subtitle
                // and timings 10, 70 and 20.
                String title    = args.optjstring(1, "");
                String subtitle = args.optjstring(2, "");
                int fadeIn  = args.optint(3, 10);
                int stay    = args.optint(4, 70);
                int fadeOut = args.optint(5, 20);

                // Three packets go out in this order: timing, then subtitle, then title. The
                // subtitle packet is sent even when the subtitle is empty.
                player.field_13987.method_14364(
                        new class_5905(fadeIn, stay, fadeOut));
                player.field_13987.method_14364(
                        new class_5903(class_2561.method_43470(subtitle)));
                player.field_13987.method_14364(
                        new class_5904(class_2561.method_43470(title)));
                return LuaValue.NIL;
            }
        });
        t.set("kick", new OneArgFunction() {
            @Override public LuaValue call(LuaValue reason) {
                // As with tell, tojstring lets any value serve as the reason, including nil.
                player.field_13987.method_52396(class_2561.method_43470(reason.tojstring()));
                return LuaValue.NIL;
            }
        });

        ctx.set("player", t);
        return ctx;
    }

    // ─── Helpers ────────────────────────────────────────────────────────────

    private static void grantOrRevoke(class_3222 player, String rawId, boolean grant) {
        MinecraftServer server = Atomicoffe.currentServer;
        // Without a current server the call returns quietly, and nothing is granted or revoked.
        if (server == null) return;
        class_2960 id = class_2960.method_60654(rawId);
        // Every advancement entry is scanned and compared by id. An id that matches none changes
        // nothing and raises no error.
        server.method_3851().method_12893()
                .forEach(entry -> {
                    if (!entry.comp_1919().equals(id)) return;
                    // Each criterion of the matched entry is granted or revoked, so partial
                    // progress is made complete or fully cleared.
                    entry.comp_1920().comp_1915().keySet().forEach(criterion -> {
                        if (grant) player.method_14236().method_12878(entry, criterion);
                        else player.method_14236().method_12883(entry, criterion);
                    });
                });
    }

}
