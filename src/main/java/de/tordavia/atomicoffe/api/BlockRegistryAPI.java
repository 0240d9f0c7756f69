package de.tordavia.atomicoffe.api;

import de.tordavia.atomicoffe.resource.ScriptResourceLoader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1747;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2498;
import net.minecraft.class_2960;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.TwoArgFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lua API module for registering blocks and their items from Lua scripts.
 *
 * <h3>Usage in Lua</h3>
 * <pre>
 * block.create("mymod:ruby_ore", {
 *     hardness   = 3.0,
 *     resistance = 3.0,
 *     sounds     = "stone",      -- stone | wood | grass | gravel | sand | metal | glass | cloth
 *     luminance  = 7,            -- light level emitted (0-15)
 *     noCollision = false,
 *     transparent = false,
 * })
 * </pre>
 */
public class BlockRegistryAPI {

    private static final Logger LOGGER = LoggerFactory.getLogger("atomicoffe/blocks");

    private BlockRegistryAPI() {}

    // -------------------------------------------------------------------------
    // Lua table
    // -------------------------------------------------------------------------

    /** Builds and returns the {@code block} Lua table to be injected into globals. */
    public static LuaTable buildLuaTable() {
        LuaTable t = new LuaTable();

        // block.create("namespace:name", settings)
        t.set("create", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue idVal, LuaValue settingsVal) {
                // Numbers also pass isstring in LuaJ and are used in their text form. Anything
                // else is refused with a warning and nil, not a Lua error.
                String idStr = idVal.isstring() ? idVal.tojstring() : null;
                if (idStr == null) {
                    LOGGER.warn("[Lua] block.create: first argument must be a string identifier");
                    return NIL;
                }

                // A malformed identifier gives null here, and the call then returns nil without
                // registering anything.
                class_2960 id = class_2960.method_12829(idStr);
                if (id == null) {
                    LOGGER.warn("[Lua] block.create: invalid identifier '{}'", idStr);
                    return NIL;
                }

                // Build the block settings from the optional settings table.
                class_4970.class_2251 settings = class_4970.class_2251.method_9637();
                // A missing or non-table second argument leaves every setting at the defaults from
                // method_9637.
                if (settingsVal.istable()) {
                    LuaTable st = (LuaTable) settingsVal;

                    LuaValue hardness  = st.get("hardness");
                    LuaValue resistance = st.get("resistance");
                    // Resistance is only used together with hardness. A table with resistance
                    // alone sets neither value.
                    if (!hardness.isnil() && !resistance.isnil()) {
                        settings.method_9629((float) hardness.todouble(), (float) resistance.todouble());
                    } else if (!hardness.isnil()) {
                        settings.method_9632((float) hardness.todouble());
                    }

                    LuaValue sounds = st.get("sounds");
                    if (!sounds.isnil()) {
                        // Unknown or misspelt sound names fall back to the default group in
                        // parseSoundGroup and do not fail.
                        settings.method_9626(parseSoundGroup(sounds.tojstring()));
                    }

                    LuaValue luminance = st.get("luminance");
                    if (!luminance.isnil()) {
                        // toint truncates, so 7.9 becomes 7. The value is read once, and every
                        // state of the block gets that same number.
                        int lv = luminance.toint();
                        settings.method_9631(state -> lv);
                    }

                    LuaValue noCollision = st.get("noCollision");
                    // Only a truthy value turns this on. Lua's false or nil leave it off, but 0
                    // counts as true.
                    if (!noCollision.isnil() && noCollision.toboolean()) {
                        settings.method_9634();
                    }

                    LuaValue transparent = st.get("transparent");
                    if (!transparent.isnil() && transparent.toboolean()) {
                        settings.method_22488();
                    }
                }

                try {
                    // The key is set on the settings before the block is built from them. The item
                    // below reuses the same id under the item registry.
                    class_5321<class_2248> blockKey = class_5321.method_29179(class_7923.field_41175.method_46765(), id);
                    settings.method_63500(blockKey);

                    // 1. Register the block (plain Block — no entity needed)
                    class_2248 block = new class_2248(settings);
                    // Any exception from here on is only logged and nil is returned. If the item
                    // step fails, the block stays registered.
                    class_2378.method_10230(class_7923.field_41175, id, block);

                    // 2. Register a BlockItem so the block has a matching item
                    class_5321<class_1792> itemKey = class_5321.method_29179(class_7923.field_41178.method_46765(), id);
                    class_1792.class_1793 itemSettings = new class_1792.class_1793().method_63686(itemKey);
                    class_2378.method_10230(class_7923.field_41178, id,
                            new class_1747(block, itemSettings));

                    LOGGER.info("[Lua] Registered block: {}", id);
                    // Assets are written only after both the block and its item have registered
                    // without an exception.
                    generateBlockAssets(id);
                } catch (Exception e) {
                    LOGGER.error("[Lua] Failed to register block '{}': {}", idStr, e.getMessage(), e);
                }
                return NIL;
            }
        });

        return t;
    }

    // -------------------------------------------------------------------------
    // Helpers
    // -------------------------------------------------------------------------

    /**
     * Writes default blockstate, block model, item model, and items model definition into
     * the script assets root under the identifier's namespace if those files don't already exist.
     * Files that already exist are left untouched so manual customisation is never overwritten.
     */
    private static void generateBlockAssets(class_2960 id) {
        // Assets are grouped under a folder named after the identifier's namespace, e.g.
        // "mymod:ruby_ore" goes under "mymod".
        Path assets = ScriptResourceLoader.getAssetsRoot().resolve(id.method_12836());
        String ns   = id.method_12836();
        String name = id.method_12832();

        // Simple single-state block model: all six faces use the same texture
        writeIfAbsent(assets.resolve("blockstates").resolve(name + ".json"),
                """
                {
                  "variants": {
                    "": { "model": "%s:block/%s" }
                  }
                }
                """.formatted(ns, name));

        writeIfAbsent(assets.resolve("models").resolve("block").resolve(name + ".json"),
                """
                {
                  "parent": "block/cube_all",
                  "textures": {
                    "all": "%s:block/%s"
                  }
                }
                """.formatted(ns, name));

        // Item model delegates to the block model (the standard cube item rendering)
        writeIfAbsent(assets.resolve("models").resolve("item").resolve(name + ".json"),
                """
                {
                  "parent": "%s:block/%s"
                }
                """.formatted(ns, name));

        // Items model definition pointing at the block model
        writeIfAbsent(assets.resolve("items").resolve(name + ".json"),
                """
                {
                  "model": {
                    "type": "minecraft:model",
                    "model": "%s:block/%s"
                  }
                }
                """.formatted(ns, name));
    }

    private static void writeIfAbsent(Path file, String content) {
        // An existing file is kept even if it is empty, so hand-edited assets survive every
        // reload.
        if (Files.exists(file)) return;
        try {
            // Missing parent folders are created. A failed write is only logged, so the remaining
            // asset files are still attempted.
            Files.createDirectories(file.getParent());
            Files.writeString(file, content);
        } catch (IOException e) {
            LOGGER.warn("[Lua] Could not write default asset '{}': {}", file.getFileName(), e.getMessage());
        }
    }

    private static class_2498 parseSoundGroup(String name) {
        // Matching ignores case. "wool" is an extra alias for "cloth", and "stone" or any unknown
        // name gets the default group.
        return switch (name.toLowerCase()) {
            case "wood"              -> class_2498.field_11547;
            case "grass"             -> class_2498.field_11535;
            case "gravel"            -> class_2498.field_11529;
            case "sand"              -> class_2498.field_11526;
            case "metal"             -> class_2498.field_11533;
            case "glass"             -> class_2498.field_11537;
            case "cloth", "wool"     -> class_2498.field_11543;
            default                  -> class_2498.field_11544;
        };
    }
}
