/*
 * Boots once with three startup scripts, an unparsable config.json and a server script, then
 * checks the captured output and the files left behind. Scripts run in file-name order, and a
 * failing one is reported while the others still run. Values set through config in the startup
 * phase are seen by the server script and written back to config.json. resources writes are kept
 * inside the assets folder.
 */
package de.tordavia.atomicoffe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Jobs 1 and 2: the mod starts as Fabric starts it, and every phase gets the shared globals. */
class StartTest {

    @Test
    void bootRunsScriptsInSortedOrderAndKeepsGoingPastAFailingOne() throws Exception {
        // Map.of has no set order, so only the file name prefixes 01, 05 and 10 can decide which
        // script runs first.
        String out = TestHost.output(() -> TestHost.boot(false, Map.of(
                "startup_scripts/10_second.lua", """
                        print("second ran, first said " .. tostring(config.get("first")))
                        resources.write("lang/en_us.json", '{"a":"b"}')
                        print("escape", pcall(resources.write, "../escape.txt", "x"))
                        print("code " .. type(config.get("code")) .. " " .. config.get("code"))
                        print("read back " .. resources.read("lang/en_us.json"))
                        onEvent("item.registry", function() print("registry event seen") end)
                        """,
                "startup_scripts/05_broken.lua", "error('boom')",
                "config.json", "{\"first\": ",
                "startup_scripts/01_first.lua", """
                        config.set("first", "yes")
                        config.set("code", "007")
                        logger.warn("warned")
                        """,
                "server_scripts/main.lua", """
                        print("server has config " .. tostring(config.has("first")))
                        onEvent("server.started", function() print("started") onEvent("server.started", print) end)
                        """)));

        Path root = TestHost.gameDir.resolve("atomicoffe");
        assertTrue(Files.isDirectory(root.resolve("assets")));
        assertTrue(Files.isDirectory(root.resolve("data")));
        assertTrue(Files.exists(root.resolve("pack.mcmeta")));
        assertTrue(out.contains("Script error in '05_broken.lua'"), out);
        // Compares where each file name first appears in the output, so the error report for 05
        // must fall between the other two.
        assertTrue(out.indexOf("01_first.lua") < out.indexOf("05_broken.lua")
                && out.indexOf("05_broken.lua") < out.indexOf("10_second.lua"), out);
        // The broken script counts toward the total of 3 but not toward the 2 loaded.
        assertTrue(out.contains("Startup phase: 2/3 scripts loaded"), out);
        assertTrue(out.contains("second ran, first said yes"), out);
        assertTrue(out.contains("read back {\"a\":\"b\"}"), out);
        // A path with .. makes resources.write fail through pcall with false and the error, and no
        // file appears outside assets.
        assertTrue(out.contains("escape\tfalse\tresources: path outside assets: ../escape.txt"), out);
        assertFalse(Files.exists(root.resolve("escape.txt")));
        // "007" stays a string through config, with no conversion to a number.
        assertTrue(out.contains("code string 007"), out);
        assertTrue(out.contains("registry event seen"), out);
        assertTrue(out.contains("[Lua] warned"), out);
        assertTrue(out.contains("server has config true"), out);
        assertTrue(out.indexOf("server has config") < out.indexOf("[Lua] started"), out);
        // The broken config.json is replaced by the two keys in the order they were set, with
        // two-space indents.
        assertEquals("{\n  \"first\": \"yes\",\n  \"code\": \"007\"\n}", Files.readString(root.resolve("config.json")));
    }
}
