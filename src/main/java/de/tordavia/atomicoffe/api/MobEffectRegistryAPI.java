package de.tordavia.atomicoffe.api;

import net.minecraft.class_1291;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_4081;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.TwoArgFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lua API that lets scripts register new status effects via {@code mob_effect.create(id, settings)}.
 *
 * <h3>Lua usage</h3>
 * <pre>{@code
 * function script.onInit()
 *     mob_effect.create("mymod:testeffect", {
 *         category = "harmful",  -- "beneficial" | "neutral" | "harmful"  (default: "neutral")
 *         color    = 0xFF4500,   -- potion colour as 0xRRGGBB hex        (default: 0xFFFFFF)
 *     })
 * end
 * }</pre>
 *
 * <p>The effect itself has no active behaviour — it exists as a registered status effect that
 * can be applied to entities.
 */
public class MobEffectRegistryAPI {
    private static final Logger LOGGER = LoggerFactory.getLogger("atomicoffe/mob-effects");

    private MobEffectRegistryAPI() {
    }

    public static LuaTable buildLuaTable() {
        LuaTable t = new LuaTable();

        t.set("create", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue idVal, LuaValue settingsVal) {
                String idStr = idVal.isstring() ? idVal.tojstring() : null;
                if (idStr == null) {
                    LOGGER.warn("[Lua] mob_effect.create: first arg must be a string identifier");
                    return NIL;
                }

                class_2960 id = class_2960.method_12829(idStr);
                if (id == null) {
                    LOGGER.warn("[Lua] mob_effect.create: invalid identifier '{}'", idStr);
                    return NIL;
                }

                // This is the default when the settings table or its category key is absent.
                class_4081 category = class_4081.field_18273;
                int color = 0xFFFFFF;

                if (settingsVal.istable()) {
                    LuaTable st = (LuaTable) settingsVal;

                    LuaValue catVal = st.get("category");
                    if (!catVal.isnil()) {
                        // Matching ignores case. Any unrecognised string, including "neutral" and
                        // typos, falls back to the same category as the default.
                        category = switch (catVal.tojstring().toLowerCase()) {
                            case "beneficial" -> class_4081.field_18271;
                            case "harmful"    -> class_4081.field_18272;
                            default           -> class_4081.field_18273;
                        };
                    }

                    LuaValue colorVal = st.get("color");
                    if (!colorVal.isnil()) {
                        // Lua hex literals arrive as plain numbers. 0xFF4500 is 16729344, which is
                        // logged as "FF4500".
                        color = colorVal.toint();
                    }
                }

                try {
                    class_5321<class_1291> key = class_5321.method_29179(class_7923.field_41174.method_46765(), id);
                    // Subclass anonymously to reach the constructor
                    class_1291 effect = new class_1291(category, color) {};
                    // Registration uses the key built from the id. Failures are logged and nil is
                    // returned.
                    class_2378.method_47984(class_7923.field_41174, key, effect);
                    LOGGER.info("[Lua] Registered mob effect: {} (category={}, color=#{})",
                            id, category, String.format("%06X", color));
                } catch (Exception e) {
                    LOGGER.error("[Lua] Failed to register mob effect '{}': {}", idStr, e.getMessage(), e);
                }

                return NIL;
            }
        });

        return t;
    }
}
