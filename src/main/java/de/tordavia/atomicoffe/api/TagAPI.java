/*
 * Lets Lua scripts write tag JSON files below atomicoffe/data in the game directory through a
 * global Tags table holding add, remove and replace. Each entry is a TagModifyFn fixed to one
 * Mode; it collects the string arguments and hands them to modifyTagFile. modifyTagFile maps
 * "namespace:path" to a file, merges the new items with that file's values or discards them
 * depending on the mode, and rewrites the whole file. File errors are logged, not raised, while
 * bad argument types fail in the Lua call before any file is touched.
 */
package de.tordavia.atomicoffe.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import de.tordavia.atomicoffe.script.LuaRuntime;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagAPI {

    private static final Logger LOGGER = LoggerFactory.getLogger("atomicoffe/tags");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static final Path DATA_ROOT =
            FabricLoader.getInstance().getGameDir()
                    .resolve("atomicoffe")
                    .resolve("data");

    // --- Injection ---

    public static void inject(LuaRuntime runtime) {
        LuaTable tags = new LuaTable();

        tags.set("add",     new TagModifyFn(Mode.ADD));
        tags.set("remove",  new TagModifyFn(Mode.REMOVE));
        tags.set("replace", new TagModifyFn(Mode.REPLACE));

        runtime.setGlobal("Tags", tags);
    }

    // --- Modes ---

    private enum Mode { ADD, REMOVE, REPLACE }

    // --- Lua function ---
    // Tags.add("minecraft:mineable/pickaxe", "atomicore:adamantite_ore", ...)
    // Tags.remove("atomicore:ore_tag", "atomicore:iron_ore")
    // Tags.replace("minecraft:mineable/hoe", "minecraft:sweet_berry_bush")

    private static class TagModifyFn extends VarArgFunction {
        private final Mode mode;

        TagModifyFn(Mode mode) { this.mode = mode; }

        @Override
        public Varargs invoke(Varargs args) {
            // Argument 1 is the tag id and the items start at argument 2; with no items, add and
            // remove rewrite the file with its own string entries, and replace writes an empty
            // replacing list.
            String tagId = args.checkjstring(1);      // e.g. "minecraft:mineable/pickaxe"
            List<String> items = collectItems(args, 2);

            modifyTagFile(tagId, items, mode);
            return LuaValue.NIL;
        }
    }

    // --- Helpers ---

    private static List<String> collectItems(Varargs args, int startIdx) {
        List<String> list = new ArrayList<>();
        // narg counts every argument, so a nil or table among the items raises a Lua error and no
        // file is written for that call.
        for (int i = startIdx; i <= args.narg(); i++) {
            list.add(args.checkjstring(i));
        }
        return list;
    }

    private static void modifyTagFile(String tagId, List<String> items, Mode mode) {
        try {
            // Parse tag id: "namespace:tag/path"
            int colon = tagId.indexOf(':');
            // indexOf splits only at the first colon, so "a:b:c" gives namespace a and path "b:c";
            // an id with no colon is logged and ignored.
            if (colon < 0) {
                LOGGER.warn("[Lua] Tags: invalid tag id '{}' (missing namespace)", tagId);
                return;
            }
            // Slashes in the path become subdirectories, so "minecraft:mineable/pickaxe" resolves
            // to atomicoffe/data/minecraft/tags/mineable/pickaxe.json.
            String namespace = tagId.substring(0, colon);
            String path      = tagId.substring(colon + 1);

            // Resolve tag file path: <namespace>/tags/<path>.json
            Path tagFile = DATA_ROOT
                    .resolve(namespace)
                    .resolve("tags")
                    .resolve(path + ".json");

            // Ensure parent directories exist
            Files.createDirectories(tagFile.getParent());

            // Read existing file (replace ignores it); add and remove keep its "replace" flag
            JsonObject root = new JsonObject();
            JsonArray existing = new JsonArray();
            // A read or parse failure is swallowed and leaves existing empty, so the file is
            // rebuilt from the new items alone; only the replace and values keys carry over, and
            // any other keys are dropped.
            if (Files.exists(tagFile) && mode != Mode.REPLACE) {
                try (Reader r = Files.newBufferedReader(tagFile)) {
                    JsonObject parsed = GSON.fromJson(r, JsonObject.class);
                    if (parsed != null && parsed.has("replace")) root.add("replace", parsed.get("replace"));
                    if (parsed != null && parsed.has("values")) {
                        existing = parsed.getAsJsonArray("values");
                    }
                } catch (Exception ignored) {}
            }

            // Build new values array
            JsonArray values = new JsonArray();

            switch (mode) {
                case ADD -> {
                    // Collect existing strings + new ones, deduplicate
                    Set<String> seen = new LinkedHashSet<>();
                    // The LinkedHashSet keeps existing entries first in file order, then new
                    // items, each string once: existing [a,b] with add(b,c) writes [a,b,c].
                    // Non-primitive entries such as JSON objects are skipped and vanish on
                    // rewrite.
                    for (JsonElement el : existing) {
                        if (el.isJsonPrimitive()) seen.add(el.getAsString());
                    }
                    items.forEach(seen::add);
                    seen.forEach(values::add);
                }
                case REMOVE -> {
                    // Keep existing entries that aren't in items list
                    Set<String> toRemove = new HashSet<>(items);
                    for (JsonElement el : existing) {
                        if (el.isJsonPrimitive() && !toRemove.contains(el.getAsString())) {
                            values.add(el.getAsString());
                        }
                    }
                    // Warn about inherited entries not in existing file
                    LOGGER.warn("[Lua] Tags.remove for '{}': only removes entries previously added via Tags.add. " +
                            "To remove vanilla entries use Tags.replace instead.", tagId);
                }
                case REPLACE -> {
                    items.forEach(values::add);
                    // Only replace sets this flag itself; add and remove keep whatever replace
                    // value the file already had, or none.
                    root.addProperty("replace", true);
                }
            }

            root.add("values", values);

            // Write file
            try (Writer w = Files.newBufferedWriter(tagFile)) {
                GSON.toJson(root, w);
            }

            LOGGER.info("[Lua] Tag file written: {} ({} entries, mode={})", tagFile, values.size(), mode);

        } catch (Exception e) {
            // Directory, read-back and write failures end here as a log entry; the Lua caller
            // still gets nil and no sign that the file was not written.
            LOGGER.error("[Lua] Tags: failed to write '{}': {}", tagId, e.getMessage(), e);
        }
    }
}
