/*
 * On the client, after method_29212 of class_3283 returns its map of pack profiles, adds a profile
 * under atomicoffe_scripts that reads from the atomicoffe folder in the game directory. A
 * pack.mcmeta is written there when missing. A factory whose two methods each open a class_3259 on
 * that folder backs the profile. The result is a copy of the original map with the new entry
 * added. When the key is already present, or method_45275 returns null, the original map stays the
 * return value.
 */
package de.tordavia.atomicoffe.mixin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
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

@Environment(EnvType.CLIENT)
@Mixin(class_3283.class)
public class PackManagerMixin {
    private static final String PACK_ID = "atomicoffe_scripts";

    @Inject(method = "method_29212", at = @At("RETURN"), cancellable = true)
    private void atomicoffe$injectScriptPack(CallbackInfoReturnable<Map<String, class_3288>> cir) {
        Map<String, class_3288> original = cir.getReturnValue();
        // An existing profile with this id is left in place rather than replaced by a new one.
        if (original.containsKey(PACK_ID)) {
            return;
        }

        // ServerDataPackMixin resolves this same folder, so both packs read the same files.
        Path packRoot = FabricLoader.getInstance().getGameDir().resolve("atomicoffe");
        ensureClientPackMeta(packRoot);

        class_9224 info = new class_9224(
                PACK_ID,
                class_2561.method_43470("Atomicoffe Script Assets"),
                class_5352.field_25348,
                Optional.empty()
        );

        // Both factory methods ignore their extra argument and return a class_3259 on packRoot, so
        // either path opens the same folder.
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

        class_3288 profile = class_3288.method_45275(
                info,
                factory,
                class_3264.field_14188,
                new class_9225(true, class_3288.class_3289.field_14280, true)
        );
        if (profile == null) {
            return;
        }

        // Copying into a LinkedHashMap keeps the original entries in their order and puts the new
        // pack after them.
        Map<String, class_3288> augmented = new LinkedHashMap<>(original);
        augmented.put(PACK_ID, profile);
        cir.setReturnValue(augmented);
    }

    private static void ensureClientPackMeta(Path packRoot) {
        Path meta = packRoot.resolve("pack.mcmeta");
        // An existing pack.mcmeta is never overwritten, so edits to it stay. A failure to create
        // the folder or write the file is ignored and the injection carries on.
        if (Files.exists(meta)) {
            return;
        }
        try {
            Files.createDirectories(packRoot);
            Files.writeString(meta, """
                    {
                      "pack": {
                        "pack_format": 34,
                        "description": "Atomicoffe Script Assets"
                      }
                    }
                    """);
        } catch (IOException ignored) {
        }
    }
}
