/*
 * Boots one server with a startup script and a server script that register Lua commands, joins one
 * player, and checks how those commands and /atomicoffe reload behave when sent from the console
 * or from that player. Every test shares the server, the player and the boot output, which are
 * captured once in boot. Later tests therefore see state left by earlier ones, such as files
 * written into the game directory and reloads already run. Helpers either capture printed output
 * as lines or run a command and return its integer result.
 */
package de.tordavia.atomicoffe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Host;

/** Jobs 11 and 12 and server.runCommand: script commands and /atomicoffe reload through the dispatcher. */
class CommandsTest {

    /**
     * Set once in boot and shared by every test; nothing reassigns it afterwards.
     */
    static MinecraftServer server;
    static class_3222 steve;
    /**
     * Everything printed during boot, including the join, the first tick and /early; the first
     * test reads the player's command lists from it.
     */
    static String bootOut;

    @BeforeAll
    static void boot() throws Exception {
        bootOut = TestHost.output(() -> {
            server = TestHost.boot(false, Map.of(
                    "startup_scripts/cmd.lua",
                    "command.register('early', function(ctx) ctx.reply('early ran as ' .. ctx.commandName) end)",
                    "server_scripts/main.lua", """
                            command.register("hello", function(ctx) ctx.reply("hi " .. tostring(ctx.player and ctx.player.name)) end)
                            command.register("broken", function(ctx) error("bad handler") end)
                            command.register("callhello", function(ctx)
                                print("runCommand gave " .. server.runCommand("hello") .. " and " .. server.runCommand("nosuch"))
                            end)
                            """));
            steve = Host.join("Steve");
            // This tick is what makes the server-script commands usable: before it Steve's list
            // holds only the startup command, and after it all four, as the first test asserts.
            Host.tick();
            // Runs the startup command once here so that its reply lands in bootOut.
            Host.console("/early");
        });
    }

    /**
     * Splits captured output into lines so tests can look for exact whole lines with contains or
     * indexOf.
     */
    static List<String> lines(TestHost.ThrowingRunnable action) throws Exception {
        return TestHost.output(action).lines().toList();
    }

    /**
     * Sends the command text, without a leading slash, straight to the dispatcher as Steve's
     * source or as the server's own source, and returns the dispatcher's integer result; tests use
     * it to check results such as 1 after a Lua error and 0 for a missing handler.
     */
    static int run(String command, boolean asSteve) throws Exception {
        return server.method_3734().method_9235().execute(command, asSteve ? server.playerSource(steve) : server.method_3739());
    }

    @Test
    void scriptCommandRunsWithPlayerReplyAndName() throws Exception {
        // The startup command is in the tree the host built; the server script's ones come live on the first tick.
        assertTrue(bootOut.contains("[commands] Steve may use: early\n"), bootOut);
        assertTrue(bootOut.contains("[commands] Steve may use: early, hello, broken, callhello\n"), bootOut);
        // ctx.commandName is the registered name, so the reply reads "early ran as early".
        assertTrue(bootOut.contains("\nearly ran as early\n"), bootOut);
        List<String> out = lines(() -> {
            Host.console("/hello");
            server.method_3734().method_44252(server.playerSource(steve), "/hello");
        });
        // From the console ctx.player is nil, so the reply prints as "hi nil"; from Steve it goes
        // to his chat as "hi Steve".
        assertTrue(out.contains("hi nil"), out.toString());
        assertTrue(out.contains("[chat -> Steve] hi Steve"), out.toString());
    }

    @Test
    void reloadCommandReloadsEachPhaseAndReportsCounts() throws Exception {
        // The client scripts are written here, after boot, so the count of 2 comes from these two
        // files.
        Path client = Files.createDirectories(TestHost.gameDir.resolve("atomicoffe/client_scripts"));
        Files.writeString(client.resolve("a.lua"), "print('client a')");
        Files.writeString(client.resolve("b.lua"), "print('client b')");
        List<String> out = lines(() -> {
            Host.console("/atomicoffe reload client");
            Host.console("/atomicoffe reload");
            Host.console("/atomicoffe reload server");
            Host.console("/hello");
        });
        // A bare reload prints the same two Server lines as "reload server", so that pair appears
        // twice after the Client pair.
        assertEquals(List.of("[atomicoffe] Reloading Client scripts...", "[atomicoffe] Done. 2 Client script(s) loaded.",
                        "[atomicoffe] Reloading Server scripts...", "[atomicoffe] Done. 1 Server script(s) loaded.",
                        "[atomicoffe] Reloading Server scripts...", "[atomicoffe] Done. 1 Server script(s) loaded."),
                out.stream().filter(l -> l.startsWith("[atomicoffe]")).toList());
        assertTrue(out.toString().contains("[Lua] client b"), out.toString());
        // /hello still answers after two server reloads because main.lua registers it again each
        // time.
        assertTrue(out.contains("hi nil"), out.toString());
    }

    @Test
    void runCommandRunsAsTheConsoleAndReturnsZero() throws Exception {
        // callhello runs as Steve, yet the nested runCommand replies go to the console ("hi nil"),
        // and both calls return 0, even the one for an unknown command.
        List<String> out = lines(() -> run("callhello", true));
        assertTrue(out.contains("hi nil"), out.toString());
        assertTrue(out.contains("[error] Unknown or incomplete command: nosuch"), out.toString());
        assertTrue(out.toString().contains("[Lua] runCommand gave 0 and 0"), out.toString());
    }

    @Test
    void commandAddedWhileRunningSwapsOnReregisterAndIsDroppedByReload() throws Exception {
        // late.lua stays in server_scripts until the end of this test, which deletes it.
        Path late = TestHost.gameDir.resolve("atomicoffe/server_scripts/late.lua");
        Files.writeString(late, "command.register('late', function(ctx) ctx.reply('late v1') end)");
        List<String> out = lines(() -> {
            Host.console("/atomicoffe reload");
            Host.console("/late");
            Host.tick();
            Host.console("/late");
        });
        // Right after the reload /late is still unknown; it answers only after a tick, so the
        // error must come before "late v1".
        assertTrue(out.indexOf("[error] Unknown or incomplete command: late") < out.indexOf("late v1"), out.toString());
        assertTrue(out.contains("[commands] Steve may use: early, hello, broken, callhello, late"), out.toString());

        Files.writeString(late, "command.register('late', function(ctx) ctx.reply('late v2') end)");
        out = lines(() -> {
            Host.console("/atomicoffe reload");
            Host.console("/late");
        });
        assertTrue(out.contains("late v2"), out.toString());
        // Registering an existing name again swaps its handler: v2 answers with no tick in
        // between, and no "Dynamically registered" message appears.
        assertFalse(out.toString().contains("Dynamically registered"), out.toString());

        Files.delete(late);
        int[] result = new int[1];
        out = lines(() -> {
            Host.console("/atomicoffe reload");
            // With the file deleted, /late still reaches the host, but its handler is gone, so the
            // removal notice is printed and the result is 0.
            result[0] = run("late", false);
        });
        assertTrue(out.contains("[atomicoffe] Command '/late' has no handler (was it removed in a reload?)."), out.toString());
        assertEquals(0, result[0]);
    }

    @Test
    void luaErrorInHandlerGoesToTheSenderAndStillReturnsOne() throws Exception {
        int[] result = new int[1];
        // The handler raises a Lua error, yet the command still returns 1, and the error text goes
        // to Steve's chat.
        String out = TestHost.output(() -> result[0] = run("broken", true));
        assertEquals(1, result[0]);
        assertTrue(out.contains("[chat -> Steve] [atomicoffe] /broken error: ") && out.contains("bad handler"), out);
    }

    @Test
    void reloadStartupOnlyNoticesAndNonOperatorIsRefused() throws Exception {
        int[] result = new int[1];
        String out = TestHost.output(() -> {
            // Sent from the server's own source, "reload startup" only prints a notice and returns
            // 0, with no "Reloading" line.
            result[0] = run("atomicoffe reload startup", false);
            // Steve is not an operator, so /atomicoffe is unknown to him; bootOut shows it never
            // appeared in his command list.
            server.method_3734().method_44252(server.playerSource(steve), "/atomicoffe reload");
        });
        assertEquals(0, result[0]);
        assertTrue(out.contains("Startup scripts cannot be hot-reloaded"), out);
        assertFalse(out.contains("Reloading"), out);
        assertTrue(out.contains("[chat -> Steve] [error] Unknown or incomplete command: atomicoffe reload"), out);
        assertFalse(bootOut.contains("may use: atomicoffe") || bootOut.contains(", atomicoffe"), bootOut);
    }
}
