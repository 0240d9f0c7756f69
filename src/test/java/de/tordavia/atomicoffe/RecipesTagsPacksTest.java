/*
 * Boots with three tag files, a startup script that edits tags and queues recipes, and a server
 * script that queues and removes recipes and adds one in the recipes event. It then checks the
 * recipe manager, the rewritten tag files and the data pack listing. The methods run in a fixed
 * order because they share one server: test 1 sees the recipe set from the first load, and test 2
 * triggers the single reload that replaces it. Test 4 deletes the pack files that test 3 reads.
 */
package de.tordavia.atomicoffe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_3264;
import net.minecraft.class_8786;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import standin.Host;

/** Jobs 8, 9 and 10: queued recipes reach the recipe manager, tag files are written, the data pack is listed. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RecipesTagsPacksTest {

    static String bootOut;

    @BeforeAll
    static void boot() throws Exception {
        // The seeded tag files are the same ones the startup script edits, so test 3 can compare
        // their rewritten content.
        bootOut = TestHost.output(() -> TestHost.boot(false, Map.of(
                "data/t/tags/a.json", "{\"replace\": true, \"values\": [\"t:x\", \"t:y\"]}",
                "data/t/tags/r.json", "{\"values\": [\"t:x\", \"t:y\"]}",
                "data/t/tags/p.json", "{\"values\": [\"t:x\"]}",
                "startup_scripts/main.lua", """
                        Tags.add("minecraft:mineable/pickaxe", "mymod:ruby_ore")
                        Tags.add("t:a", "t:y", "t:z")
                        Tags.remove("t:r", "t:x")
                        Tags.replace("t:p", "t:z")
                        Tags.add("t:p", "t:w")
                        Tags.add("nonamespace", "t:x")
                        Recipes.addSmelting("test:smelt", "minecraft:stone", "minecraft:cobblestone")
                        Recipes.addBlasting("test:blast", "minecraft:iron_ingot", "minecraft:stone")
                        Recipes.addSmoking("test:smoke", "minecraft:stick", "minecraft:oak_log")
                        Recipes.addCampfire("test:camp", "minecraft:diamond", "minecraft:dirt")
                        Recipes.addShaped("test:bad_out", "mymod:nothing 2", {"#"}, {["#"] = "minecraft:stone"})
                        Recipes.addSmelting("test:bad_in", "minecraft:stone", "mymod:nothing")
                        Recipes.addShaped("test:bad_key", "minecraft:stick 4", {"##"}, {["#"] = "minecraft:oak_plankz"})
                        Recipes.addShapeless("test:bad_part", "minecraft:stick 9", {"minecraft:stone", "minecraft:stonee"})
                        """,
                "server_scripts/main.lua", """
                        Recipes.addShaped("test:sticks", "minecraft:stick 4", {"#", "#"}, {["#"] = "minecraft:oak_planks"})
                        Recipes.addShapeless("test:planks", "minecraft:oak_planks 2", {"minecraft:stick"})
                        Recipes.remove({id = "minecraft:stick"})
                        Recipes.remove({output = "minecraft:oak_planks"})
                        onEvent("recipes", function(r)
                            r.addStonecutting("test:cut", "minecraft:stone", "minecraft:cobblestone", 2)
                        end)
                        """)));
    }

    /** Recipe ids in the recipe manager, with their recipe classes. */
    private static Map<String, String> recipes() {
        // The insertion order is kept, but assertEquals against Map.of compares only the entries.
        Map<String, String> result = new LinkedHashMap<>();
        for (class_8786<?> e : Host.server.recipeManager.recipes.method_64695()) {
            result.put(e.comp_1932().method_29177().toString(), e.comp_1933().getClass().getSimpleName());
        }
        return result;
    }

    /**
     * Finds the recipe by id and returns its result stack as text, such as "4 minecraft:stick";
     * throws if no recipe has that id.
     */
    private static String craft(String id) {
        return Host.server.recipeManager.recipes.method_64695().stream()
                .filter(e -> e.comp_1932().method_29177().toString().equals(id))
                .findFirst().orElseThrow().comp_1933().method_8116(null, null).toString();
    }

    @Test
    @Order(1)
    void startupRecipesReachTheRecipeManagerAtTheFirstLoadAndUnknownItemsQueueNothing() {
        // At the first load the two minecraft recipes are present together with the four startup
        // cooking recipes; each of the four bad calls logged an error and queued nothing, hence +4
        // additions.
        assertEquals(Map.of("minecraft:stick", "class_1869", "minecraft:oak_planks", "class_1867",
                "test:smelt", "class_3861", "test:blast", "class_3859", "test:smoke", "class_3862",
                "test:camp", "class_3920"), recipes());
        assertTrue(bootOut.contains("+4 additions, -0 removals applied"), bootOut);
        assertTrue(bootOut.contains("addShaped: unknown output item 'mymod:nothing 2'"), bootOut);
        assertTrue(bootOut.contains("smelting: unknown input 'mymod:nothing'"), bootOut);
        assertTrue(bootOut.contains("addShaped: unknown item 'minecraft:oak_plankz' for key '#'"), bootOut);
        assertTrue(bootOut.contains("addShapeless: unknown ingredient 'minecraft:stonee'"), bootOut);
    }

    @Test
    @Order(2)
    void firstStartReloadRunsOnceRemovingBeforeAddingAndTakesWhatTheRecipesEventQueues() throws Exception {
        // At boot the queued recipes are only detected; no data pack reload runs yet.
        assertTrue(bootOut.contains("Queued recipes detected on first startup"), bootOut);
        assertFalse(bootOut.contains("Reloading data packs"), bootOut);
        // Ticking, firing SERVER_STARTED and ticking again must cause exactly one reload.
        String out = TestHost.output(() -> {
            Host.tick();
            ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(Host.server);
            Host.tick();
        });
        // Splitting with limit -1 counts matches as the piece count minus one.
        assertEquals(1, out.split("Reloading data packs", -1).length - 1, out);
        // +3 are the two server-script recipes and the stonecutting one from the recipes event; -2
        // are the removals by id and by output, and the startup cooking recipes no longer appear
        // in the result.
        assertTrue(out.contains("+3 additions, -2 removals applied"), out);
        assertTrue(out.contains("re-running server scripts"), out);
        assertEquals(Map.of("test:sticks", "class_1869", "test:planks", "class_1867", "test:cut", "class_3975"), recipes());
        assertEquals("4 minecraft:stick", craft("test:sticks"));
        // The stonecutting count of 2 becomes the result stack size.
        assertEquals("2 minecraft:stone", craft("test:cut"));
    }

    @Test
    @Order(3)
    void tagsAddRemoveAndReplaceRewriteTheTagFiles() throws Exception {
        Path tags = TestHost.gameDir.resolve("atomicoffe/data");
        // a.json keeps replace true and gains t:z; r loses t:x; p is replaced with t:z, then gains
        // t:w and keeps replace true; the pickaxe file holds only the added entry. Parsed JSON is
        // compared, so spacing and key order don't matter but array order does.
        Map<String, String> expected = Map.of(
                "minecraft/tags/mineable/pickaxe.json", "{\"values\": [\"mymod:ruby_ore\"]}",
                "t/tags/a.json", "{\"replace\": true, \"values\": [\"t:x\", \"t:y\", \"t:z\"]}",
                "t/tags/r.json", "{\"values\": [\"t:y\"]}",
                "t/tags/p.json", "{\"replace\": true, \"values\": [\"t:z\", \"t:w\"]}");
        for (Map.Entry<String, String> e : expected.entrySet()) {
            assertEquals(JsonParser.parseString(e.getValue()),
                    JsonParser.parseString(Files.readString(tags.resolve(e.getKey()))), e.getKey());
        }
        assertTrue(bootOut.contains("invalid tag id 'nonamespace' (missing namespace)"), bootOut);
    }

    @Test
    @Order(4)
    void reloadListsTheDataPackOverTheGameDirAndMakesItsFiles() throws Exception {
        Path root = TestHost.gameDir.resolve("atomicoffe");
        // Removing pack.mcmeta and the data tree checks that the reload writes them again.
        Files.delete(root.resolve("pack.mcmeta"));
        try (Stream<Path> walk = Files.walk(root.resolve("data"))) {
            // Reverse order visits children before their directories, so each directory is already
            // empty when it is deleted.
            walk.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        }
        String out = TestHost.output(Host::reload);
        assertTrue(out.contains("[server] Reloading data packs: vanilla, atomicoffe_data"), out);
        assertTrue(out.contains("[packs] enabled atomicoffe_data at " + root), out);
        assertSame(class_3264.field_14190, Host.server.method_3836().profiles.get("atomicoffe_data").type);
        assertTrue(Files.readString(root.resolve("pack.mcmeta")).contains("script assets & data"));
        assertTrue(Files.isDirectory(root.resolve("data")));
    }
}
