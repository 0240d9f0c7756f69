/*
 * After method_29212 of class_3283 returns, adds a profile under atomicoffe_data of kind
 * field_14190 to a copy of the returned map, backed by the atomicoffe folder in the game
 * directory. Before building it, the folder, a one-line pack.mcmeta and a data subfolder are
 * created when missing, and file errors are ignored. Nothing is added when this id or
 * atomicoffe_scripts is already in the map, or when method_45275 yields null.
 */
package de.tordavia.atomicoffe.mixin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_3259;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3283;
import net.minecraft.class_3288;
import net.minecraft.class_5352;
import net.minecraft.class_9224;
import net.minecraft.class_9225;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_3283.class)
public class ServerDataPackMixin {
    private static final String DATA_PACK_ID = "atomicoffe_data";

    @Inject(method = "method_29212", at = @At("RETURN"), cancellable = true)
    private void atomicoffe$injectDataPack(CallbackInfoReturnable<Map<String, class_3288>> cir) {
        Map<String, class_3288> original = cir.getReturnValue();
        if (original.containsKey(DATA_PACK_ID)) {
            return;
        }
        // If the scripts profile added by PackManagerMixin is already in the map, this handler
        // adds nothing on top of it.
        if (original.containsKey("atomicoffe_scripts")) {
            return;
        }

        Path packRoot = FabricLoader.getInstance().getGameDir().resolve("atomicoffe");
        ensureServerPackMeta(packRoot);
        // ensureServerPackMeta has already tried to create packRoot, so here only the data
        // subfolder can be new.
        ensureDataDir(packRoot);

        class_9224 info = new class_9224(
                DATA_PACK_ID,
                class_2561.method_43470("Atomicoffe Script Data"),
                class_5352.field_25348,
                Optional.empty()
        );

        class_3288.class_7680 factory = new class_3288.class_7680() {
            @Override
            public class_3262 method_52424(class_9224 packInfo) {
                return new class_3259(packInfo, packRoot);
            }

            @Override
            public class_3262 method_52425(class_9224 packInfo, class_3288.class_7679 metadata) {
                return new class_3259(packInfo, packRoot);
            }
        };

        // Only field_14190 differs from the client profile, which uses field_14188. The info,
        // factory and class_9225 arguments are the same.
        class_3288 profile = class_3288.method_45275(
                info,
                factory,
                class_3264.field_14190,
                new class_9225(true, class_3288.class_3289.field_14280, true)
        );

        if (profile == null) {
            return;
        }

        Map<String, class_3288> modified = new LinkedHashMap<>(original);
        modified.put(DATA_PACK_ID, profile);
        cir.setReturnValue(modified);
    }

    private static void ensureServerPackMeta(Path packRoot) {
        Path meta = packRoot.resolve("pack.mcmeta");

        if (Files.exists(meta)) {
            return;
        }
        try {
            Files.createDirectories(packRoot);
            // Each writer skips an existing file, so whichever mixin writes pack.mcmeta first
            // decides its content.
            Files.writeString(meta, """
                    {"pack":{"pack_format":34,"description":"Atomicoffe script assets & data"}}""");
        } catch (IOException ignored) {}
    }

    private static void ensureDataDir(Path packRoot) {
        Path dataDir = packRoot.resolve("data");
        // A creation failure is ignored, and the pack then has no data folder.
        if (!Files.exists(dataDir)) {
            try {
                Files.createDirectories(dataDir);
            } catch (IOException ignored) {
            }
        }
    }
}
