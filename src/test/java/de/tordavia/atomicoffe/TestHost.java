package de.tordavia.atomicoffe;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraft.server.MinecraftServer;

import standin.Host;

/**
 * Boots the stand-in host, as its start does, on a fresh game dir holding the given scripts. The mod keeps static
 * state and reads the game dir once, so each test class boots once in its own JVM.
 */
final class TestHost {

    static Path gameDir;

    private TestHost() {}

    /** Scripts by path under atomicoffe/, e.g. "server_scripts/a.lua". */
    static MinecraftServer boot(boolean client, Map<String, String> scripts) throws Exception {
        gameDir = Files.createTempDirectory("atomicoffe-test");
        for (Map.Entry<String, String> script : scripts.entrySet()) {
            Path file = gameDir.resolve("atomicoffe").resolve(script.getKey());
            Files.createDirectories(file.getParent());
            Files.writeString(file, script.getValue());
        }
        return Host.boot(gameDir, client);
    }

    /** Runs the action and returns what it printed, logs included. */
    static String output(ThrowingRunnable action) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            action.run();
        } finally {
            System.setOut(original);
        }
        String text = captured.toString(StandardCharsets.UTF_8);
        original.print(text);
        return text;
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }
}
