/*
 * Exposes a Lua table whose create function turns a string identifier and an optional settings
 * table into a registered item. The function checks the identifier and copies maxCount, maxDamage
 * and fireproof into fresh item settings. It then binds those settings to the item's registry key,
 * registers the item, and writes default model files for it. Registration and file-write failures
 * are logged instead of thrown, and the script always gets nil back.
 */
package de.tordavia.atomicoffe.api;

import de.tordavia.atomicoffe.resource.ScriptResourceLoader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.TwoArgFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lua API that lets scripts register new items via {@code item.create(id, settings)}.
 *
 * <h3>Lua usage</h3>
 * <pre>{@code
 * function script.onInit()
 *     item.create("mymod:myapple", {
 *         maxCount = 64,   -- optional, default 64
 *         maxDamage = 0,   -- optional
 *         fireproof = false -- optional
 *     })
 * end
 * }</pre>
 */
public class ItemRegistryAPI {
    private static final Logger LOGGER = LoggerFactory.getLogger("atomicoffe/items");

    /**
     * Static-only holder; never instantiated.
     */
    private ItemRegistryAPI() {
    }

    public static LuaTable buildLuaTable() {
        LuaTable t = new LuaTable();

        t.set("create", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue idVal, LuaValue settingsVal) {
                String idStr = idVal.isstring() ? idVal.tojstring() : null;
                if (idStr == null) {
                    LOGGER.warn("[Lua] item.create: first argument must be a string identifier");
                    return NIL;
                }

                // Returns null for malformed text, so invalid identifiers are rejected here
                // instead of failing at registration.
                class_2960 id = class_2960.method_12829(idStr);
                if (id == null) {
                    LOGGER.warn("[Lua] item.create: invalid identifier '{}'", idStr);
                    return NIL;
                }

                class_1792.class_1793 settings = new class_1792.class_1793();

                // A missing or non-table second argument leaves every setting at its default.
                if (settingsVal.istable()) {
                    LuaTable st = (LuaTable) settingsVal;

                    LuaValue maxCount = st.get("maxCount");
                    // Only keys present in the table override defaults; toint truncates fractions,
                    // so maxCount = 16.9 becomes 16.
                    if (!maxCount.isnil()) {
                        settings.method_7889(maxCount.toint());
                    }
                    LuaValue maxDamage = st.get("maxDamage");
                    if (!maxDamage.isnil()) {
                        settings.method_7895(maxDamage.toint());
                    }
                    LuaValue fireproof = st.get("fireproof");
                    // Only a truthy value marks the item fireproof; false or nil leaves the
                    // setting off.
                    if (!fireproof.isnil() && fireproof.toboolean()) {
                        settings.method_24359();
                    }
                }

                try {
                    // The key is attached to the settings before the item is constructed, so the
                    // constructor already sees its registry key.
                    class_5321<class_1792> key = class_5321.method_29179(class_7923.field_41178.method_46765(), id);
                    settings.method_63686(key);
                    class_1792 item = new class_1792(settings);
                    class_2378.method_10230(class_7923.field_41178, id, item);
                    LOGGER.info("[Lua] Registered item: {}", id);
                    // Model files are written only after registration succeeded.
                    generateItemModelJson(id);
                } catch (Exception e) {
                    // Passing the exception last makes SLF4J log its stack trace too.
                    LOGGER.error("[Lua] Failed to register item '{}': {}", idStr, e.getMessage(), e);
                }

                return NIL;
            }
        });

        return t;
    }

    /** Writes default item JSON files if not already present in the assets root under {namespace}/. */
    private static void generateItemModelJson(class_2960 id) {
        Path assets = ScriptResourceLoader.getAssetsRoot()
                .resolve(id.method_12836());
        String ns = id.method_12836();
        String name = id.method_12832();

        // assets/{ns}/models/item/{name}.json
        Path modelFile = assets.resolve("models").resolve("item").resolve(name + ".json");
        // Existing files are left alone, so hand-made models survive; for "mymod:myapple" this
        // writes models/item/myapple.json with layer0 "mymod:item/myapple".
        if (!Files.exists(modelFile)) {
            String json = """
                    {
                      "parent": "item/generated",
                      "textures": {
                        "layer0": "%s:item/%s"
                      }
                    }
                    """.formatted(ns, name);
            writeFile(modelFile, json);
        }

        // assets/{ns}/items/{name}.json (item-model definition)
        Path itemDefFile = assets.resolve("items").resolve(name + ".json");
        // This definition file points at the model written above.
        if (!Files.exists(itemDefFile)) {
            writeFile(itemDefFile, """
                    {
                      "model": {
                        "type": "minecraft:model",
                        "model": "%s:item/%s"
                      }
                    }
                    """.formatted(ns, name));
        }
    }

    private static void writeFile(Path file, String content) {
        try {
            // Missing parent folders are created first; any I/O error is only warned about, so the
            // item stays registered.
            Files.createDirectories(file.getParent());
            Files.writeString(file, content);
        } catch (IOException e) {
            LOGGER.warn("[Lua] Could not write default asset '{}': {}", file.getFileName(), e.getMessage());
        }
    }
}
