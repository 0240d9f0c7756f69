/*
 * Registers a script-defined fluid from Lua in one `fluid.create` call. The id string is parsed,
 * and a flowing id is taken from the settings or derived from the id. A still and a flowing fluid
 * object are built pointing at each other, and both are registered. Then a fluid block and a
 * bucket item are built, registered under suffixed ids and wired back into both fluid objects,
 * whose overrides read them. Finally, bucket model files are written only where absent. Every
 * failure is logged rather than raised, so the Lua call always returns nil.
 */
package de.tordavia.atomicoffe.api;

import de.tordavia.atomicoffe.resource.ScriptResourceLoader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_1755;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1922;
import net.minecraft.class_1936;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2378;
import net.minecraft.class_2404;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3609;
import net.minecraft.class_3610;
import net.minecraft.class_3611;
import net.minecraft.class_4538;
import net.minecraft.class_4970;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.TwoArgFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds the {@code fluid} table for Lua scripts.
 *
 * <p>{@code fluid.create(id, settings)} registers a still fluid under {@code id},
 * a flowing fluid, a fluid block ({@code <id>_fluid}) and a bucket item
 * ({@code <id>_bucket}), and writes default bucket assets if they are missing.</p>
 */
public class FluidRegistryAPI {


    /**
     * Lua-friendly wrapper:
     * <pre>
     * fluid.create("my_mod:surge_smoke", {
     *     flowing = "my_mod:flowing_surge_smoke"  -- optional, default: namespace:flowing_path
     * })
     * </pre>
     */
    public static LuaTable buildLuaTable() {
        LuaTable t = new LuaTable();
        t.set("create", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue idVal, LuaValue settingsVal) {
                String idStr = idVal.isstring() ? idVal.tojstring() : null;
                if (idStr == null) {
                    LOGGER.warn("[Lua] fluid.create: first arg must be a string identifier");
                    return LuaValue.NIL;
                }

                class_2960 stillId = class_2960.method_12829(idStr);
                if (stillId == null) {
                    LOGGER.warn("[Lua] fluid.create: invalid identifier '{}'", idStr);
                    return LuaValue.NIL;
                }

                // Derive flowing id from settings or auto-derive
                String flowingStr = idStr;
                // The settings table may name the flowing id explicitly; otherwise
                // "my_mod:surge_smoke" becomes "my_mod:flowing_surge_smoke", so the initial idStr
                // value is always replaced.
                if (settingsVal.istable()) {
                    LuaValue flowingVal = ((LuaTable) settingsVal).get("flowing");
                    if (!flowingVal.isnil()) flowingStr = flowingVal.tojstring();
                    else flowingStr   = stillId.method_12836() + ":flowing_" + stillId.method_12832();
                } else {
                    flowingStr = stillId.method_12836() + ":flowing_" + stillId.method_12832();
                }
                class_2960 flowingId = class_2960.method_12829(flowingStr);
                // If an explicit "flowing" string does not parse, the same namespace:flowing_path
                // id is built from parts instead of giving up.
                if (flowingId == null) flowingId = class_2960.method_60655(stillId.method_12836(), "flowing_" + stillId.method_12832());

                try {
                    // Only the still id is checked for a duplicate; the flowing, block and bucket
                    // ids are registered without a prior check.
                    if (class_7923.field_41173.method_10250(stillId)) {
                        LOGGER.warn("[Lua] Fluid '{}' is already registered — skipping.", stillId);
                        return LuaValue.NIL;
                    }

                    // Link the still and flowing variants to each other before registering them.
                    ScriptStillFluid stillFluid = new ScriptStillFluid();
                    // Both objects hold the same still/flowing pair, so the method_15750 and
                    // method_15751 overrides return the same variants whichever object is asked.
                    ScriptFlowingFluid flowFluid = new ScriptFlowingFluid();
                    stillFluid.flowing = flowFluid;
                    stillFluid.still = stillFluid;
                    flowFluid.still = stillFluid;
                    flowFluid.flowing = flowFluid;

                    // Register fluids first
                    class_2378.method_10230(class_7923.field_41173, stillId, stillFluid);
                    class_2378.method_10230(class_7923.field_41173, flowingId, flowFluid);

                    // This inner try keeps a block or bucket failure apart from fluid
                    // registration, so the fluids stay registered and a different message is
                    // logged.
                    try {
                        // 1. Create and Register Block
                        class_2960 blockId = class_2960.method_60655(stillId.method_12836(), stillId.method_12832() + "_fluid");
                        class_5321<class_2248> blockKey = class_5321.method_29179(class_7923.field_41175.method_46765(), blockId);

                        class_2404 fluidBlock = new class_2404(
                            stillFluid,
                            class_4970.class_2251.method_9637()
                                .method_63500(blockKey)
                                .method_9634()
                                .method_9632(100.0f)
                                .method_42327()
                        );
                        
                        // method_15790 reads block to build a block state, so both fluid objects
                        // need it before any state conversion happens.
                        stillFluid.block = fluidBlock;
                        flowFluid.block = fluidBlock;
                        class_2378.method_10230(class_7923.field_41175, blockId, fluidBlock);

                        // 2. Create and Register Bucket
                        class_2960 bucketId = class_2960.method_60655(stillId.method_12836(), stillId.method_12832() + "_bucket");
                        class_5321<class_1792> bucketKey = class_5321.method_29179(class_7923.field_41178.method_46765(), bucketId);

                        class_1755 bucket = new class_1755(
                            stillFluid,
                            new class_1792.class_1793()
                                .method_63686(bucketKey)
                                .method_7889(1)
                                .method_7896(class_1802.field_8550)
                        );
                        
                        // method_15774 returns this field, so until it is set both fluids report a
                        // null bucket.
                        stillFluid.bucket = bucket;
                        flowFluid.bucket = bucket;
                        class_2378.method_10230(class_7923.field_41178, bucketId, bucket);

                        LOGGER.info("[Lua] Registered fluid: {} / {} (block: {}, bucket: {})", stillId, flowingId, blockId, bucketId);

                        // Auto-generate assets
                        generateFluidAssets(stillId);
                    } catch (Exception blockEx) {
                        LOGGER.error("[Lua] Fluid '{}' registered but block/bucket failed: {}", idStr, blockEx.getMessage(), blockEx);
                    }
                } catch (Exception e) {
                    LOGGER.error("[Lua] Failed to register fluid '{}': {}", idStr, e.getMessage(), e);
                }
                return LuaValue.NIL;
            }
        });
        // The table is only returned; installing it as the Lua fluid global is up to the caller.
        return t;
    }

    /**
     * Holds the overrides shared by both variants. Its four fields start null and are filled in by
     * create after construction, so they must all be set before the game queries the fluid.
     */
    abstract static class ScriptFluid extends class_3609 {
        ScriptStillFluid still;
        ScriptFlowingFluid flowing;
        class_2404 block;
        class_1755 bucket;

        @Override public class_3611 method_15750() { return flowing; }
        @Override public class_3611 method_15751()   { return still; }
        @Override public class_1792 method_15774() { return bucket; }

        @Override protected boolean method_15737(class_3218 world) { return false; }

        @Override
        protected boolean method_15777(class_3610 s, class_1922 w, class_2338 p, class_3611 f, class_2350 d) {
            // Returns true only when the direction is field_11033 and the other fluid is not one
            // of this pair.
            return d == class_2350.field_11033 && f != flowing && f != still;
        }

        @Override protected int method_15733(class_4538 w)  { return 4; }
        @Override protected int method_15739(class_4538 w) { return 1; }
        @Override public int method_15789(class_4538 w)            { return 5; }
        @Override protected float method_15784() { return 100.0f; }

        @Override
        protected class_2680 method_15790(class_3610 state) {
            // Copies the level computed by method_15741 from the fluid state into the block's
            // field_11278 property on the block's default state.
            return block.method_9564().method_11657(class_2404.field_11278, method_15741(state));
        }

        @Override
        protected void method_15730(class_1936 w, class_2338 p, class_2680 s) {
            // A block entity is looked up only when the state reports having one; otherwise null
            // is passed to method_9610.
            class_2586 be = s.method_31709() ? w.method_8321(p) : null;
            class_2248.method_9610(s, w, p, be);
        }
    }

    static class ScriptStillFluid extends ScriptFluid {
        @Override public boolean method_15793(class_3610 s) { return true; }
        /**
         * The still variant reports a fixed 8 instead of reading a state property.
         */
        @Override public int method_15779(class_3610 s)    { return 8; }
    }

    static class ScriptFlowingFluid extends ScriptFluid {
        @Override public boolean method_15793(class_3610 s) { return false; }
        /**
         * The flowing variant reads field_15900 from its state, which is why method_15775 below
         * adds that property to its state definition.
         */
        @Override public int method_15779(class_3610 s)    { return s.method_11654(field_15900); }
        @Override protected void method_15775(class_2689.class_2690<class_3611, class_3610> b) {
            super.method_15775(b);
            b.method_11667(field_15900);
        }
    }

    private static final Logger LOGGER =
            LoggerFactory.getLogger("atomicoffe/fluids");

    private FluidRegistryAPI() {} // static utility only

    /**
     * Generates default bucket assets if they don't exist.
     */
    private static void generateFluidAssets(class_2960 id) {
        Path assets = ScriptResourceLoader.getAssetsRoot().resolve(id.method_12836());
        String ns = id.method_12836();
        String name = id.method_12832();

        // Item Model
        writeIfAbsent(assets.resolve("models").resolve("item").resolve(name + "_bucket.json"), """
            {
              "parent": "forge:item/bucket",
              "textures": {
                "base": "minecraft:item/bucket",
                "fluid": "%s:fluid/%s"
              }
            }
            """.formatted(ns, name));

        // Item Definition
        writeIfAbsent(assets.resolve("items").resolve(name + "_bucket.json"), """
            {
              "model": {
                "type": "minecraft:model",
                "model": "minecraft:item/bucket"
              }
            }
            """);

        LOGGER.info("[Lua] Generated fluid assets for {}", id);
    }

    private static void writeIfAbsent(Path file, String content) {
        // An existing file is never overwritten, so edits to generated assets persist; a write
        // failure only logs a warning.
        if (Files.exists(file)) return;
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, content);
        } catch (IOException e) {
            LOGGER.warn("[Lua] Could not write asset '{}': {}", file.getFileName(), e.getMessage());
        }
    }
}
