// Stand-in for Fabric Loader's FabricLoader: the game dir the start was given.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("").toAbsolutePath();

    private FabricLoader() {}

    public static FabricLoader getInstance() { return INSTANCE; }

    public Path getGameDir() { return gameDir; }

    /** Set once by the start, before any mod code runs. */
    public void setGameDir(Path gameDir) { this.gameDir = gameDir.toAbsolutePath(); }
}
