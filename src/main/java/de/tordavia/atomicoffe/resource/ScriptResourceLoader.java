package de.tordavia.atomicoffe.resource;

import de.tordavia.atomicoffe.script.LuaRuntime;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

import org.luaj.vm2.LuaBoolean;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaNil;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Manages the {@code atomicoffe/} directory tree inside the Minecraft game folder:
 *
 * <pre>
 * atomicoffe/
 * ├── pack.mcmeta  ← generated if missing
 * ├── assets/
 * └── data/
 * </pre>
 *
 * Lua scripts interact with these directories via the {@code resources} global.
 */
public class ScriptResourceLoader {

    private static final Logger LOGGER = LoggerFactory.getLogger("atomicoffe/resources");
    /**
     * Both roots sit under <game dir>/atomicoffe. getPackRoot and ensurePackMeta depend on the
     * parent of ASSETS_ROOT being that folder.
     */
    private static final Path ASSETS_ROOT = FabricLoader.getInstance().getGameDir()
        .resolve("atomicoffe").resolve("assets");
    private static final Path DATA_ROOT = FabricLoader.getInstance().getGameDir()
        .resolve("atomicoffe").resolve("data");

    /** Returns the path to the assets/ folder. */
    public static Path getAssetsRoot() {
        return ASSETS_ROOT;
    }

    /** Returns the path to the root pack folder that contains pack.mcmeta. */
    public static Path getPackRoot() {
        return ASSETS_ROOT.getParent();
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    /**
     * Creates the directory tree and pack.mcmeta if they do not yet exist.
     * Safe to call multiple times — existing files are never overwritten.
     */
    public static void ensureDirs() {
        ensureDir(ASSETS_ROOT);
        ensureDir(DATA_ROOT);
        // The parent of ASSETS_ROOT is the pack root. It already exists here because creating
        // assets/ also creates its parent folders.
        ensurePackMeta(ASSETS_ROOT.getParent());
        LOGGER.info("[resources] Script asset directories ready:");
        LOGGER.info("[resources]   assets → {}", ASSETS_ROOT);
        LOGGER.info("[resources]   data   → {}", DATA_ROOT);
    }

    private static void ensurePackMeta(Path packRoot) {
        Path meta = packRoot.resolve("pack.mcmeta");
        // An existing pack.mcmeta is left untouched even if its content differs; delete it to have
        // it written again.
        if (Files.exists(meta)) return;
        try {
            Files.writeString(meta,
                "{\n" +
                "  \"pack\": {\n" +
                "    \"pack_format\": 34,\n" +
                "    \"description\": \"Atomicoffe Script Assets\"\n" +
                "  }\n" +
                "}\n"
            );
        } catch (IOException e) {
            // Failure is only logged and not rethrown, so startup continues without the file.
            LOGGER.warn("[resources] Could not write pack.mcmeta: {}", e.getMessage());
        }
    }

    // ── Lua API injection ─────────────────────────────────────────────────────

    /**
     * Injects a {@code resources} Lua table into {@code runtime}.
     *
     * Lua usage:
     * <pre>
     * local base = resources.assetsPath()
     * resources.write("lang/en_us.json", '{"block.mod.foo": "Foo"}')
     * local text = resources.read("lang/en_us.json")
     * local exists = resources.exists("models/block/foo.json")
     * local files = resources.list("textures/item")
     * </pre>
     */
    public static void inject(LuaRuntime runtime) {
        LuaTable t = new LuaTable();

        t.set("assetsPath", new ZeroArgFunction() {
            @Override public LuaValue call() {
                return LuaString.valueOf(ASSETS_ROOT.toAbsolutePath().toString());
            }
        });

        t.set("dataPath", new ZeroArgFunction() {
            @Override public LuaValue call() {
                return LuaString.valueOf(DATA_ROOT.toAbsolutePath().toString());
            }
        });

        t.set("exists", new OneArgFunction() {
            @Override public LuaValue call(LuaValue relPath) {
                // All relative paths resolve against ASSETS_ROOT, not DATA_ROOT. checkjstring
                // raises a Lua error when the argument cannot be taken as a string.
                return LuaBoolean.valueOf(Files.exists(resolveInAssets(relPath)));
            }
        });

        t.set("read", new OneArgFunction() {
            @Override public LuaValue call(LuaValue relPath) {
                Path target = resolveInAssets(relPath);
                // A missing file and a read failure both return nil, so scripts cannot tell them
                // apart.
                if (!Files.exists(target)) return LuaNil.NIL;
                try {
                    return LuaString.valueOf(Files.readString(target));
                } catch (IOException e) {
                    return LuaNil.NIL;
                }
            }
        });

        t.set("write", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue relPath, LuaValue content) {
                Path target = resolveInAssets(relPath);
                try {
                    // Missing parent folders are created so nested paths like lang/en_us.json can
                    // be written in one call. An existing file is replaced.
                    Files.createDirectories(target.getParent());
                    Files.writeString(target, content.checkjstring());
                } catch (IOException e) {
                    // Write errors are only logged and write still returns nil, so the script sees
                    // no failure.
                    LOGGER.error("[resources] Failed to write {}: {}", relPath, e.getMessage());
                }
                return NIL;
            }
        });

        t.set("list", new OneArgFunction() {
            @Override public LuaValue call(LuaValue relPath) {
                Path dir = resolveInAssets(relPath);
                LuaTable result = new LuaTable();
                // A missing path, or one that is a plain file, returns an empty table instead of
                // raising.
                if (!Files.isDirectory(dir)) return result;
                try (Stream<Path> stream = Files.list(dir)) {
                    int i = 1;
                    // Entries are sorted by path and stored from index 1. Subfolder names are
                    // included along with files.
                    for (Path p : stream.sorted().toArray(Path[]::new)) {
                        result.set(i++, LuaString.valueOf(p.getFileName().toString()));
                    }
                } catch (IOException e) {
                    LOGGER.error("[resources] Failed to list {}: {}", dir, e.getMessage());
                }
                return result;
            }
        });

        runtime.setGlobal("resources", t);
    }

    // ── Helpers ───────────────────────────────────────────────────────────────

    /** Resolves a script's path against ASSETS_ROOT; a path that leads out of it raises a Lua error. */
    private static Path resolveInAssets(LuaValue relPath) {
        Path target = ASSETS_ROOT.resolve(relPath.checkjstring()).normalize();
        if (!target.startsWith(ASSETS_ROOT.normalize())) throw new LuaError("resources: path outside assets: " + relPath);
        return target;
    }

    private static void ensureDir(Path dir) {
        if (!Files.exists(dir)) {
            try {
                Files.createDirectories(dir);
            } catch (IOException e) {
                LOGGER.error("[resources] Could not create directory {}: {}", dir, e.getMessage());
            }
        }
    }
}
