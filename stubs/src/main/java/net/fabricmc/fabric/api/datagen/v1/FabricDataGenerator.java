// Stand-in for Fabric API's FabricDataGenerator: the packs an entrypoint creates, written when it runs.
package net.fabricmc.fabric.api.datagen.v1;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public final class FabricDataGenerator {
    private final Path output;
    private final List<Pack> packs = new ArrayList<>();

    public FabricDataGenerator(Path output) {
        this.output = output;
    }

    public Pack createPack() {
        Pack pack = new Pack();
        packs.add(pack);
        return pack;
    }

    /** Runs the packs into the output folder; the stand-in's packs hold no providers. */
    public void run() throws java.io.IOException {
        java.nio.file.Files.createDirectories(output);
        System.out.println("[datagen] " + packs.size() + " pack(s), 0 provider(s) run into " + output);
    }

    /** A pack the entrypoint would add providers to. */
    public static final class Pack {
    }
}
