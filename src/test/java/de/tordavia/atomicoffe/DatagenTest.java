/*
 * Runs the data-generation entry point into a fresh temporary game directory and checks that it
 * reports one pack and zero providers and leaves the generated folder empty. That folder must
 * exist, since Files.list throws on a missing path.
 */
package de.tordavia.atomicoffe;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.Host;

/** Job 26: the fabric-datagen entrypoint creates its pack, which generates nothing. */
class DatagenTest {

    @Test
    void datagenCreatesOnePackAndGeneratesNothing() throws Exception {
        Path gameDir = Files.createTempDirectory("atomicoffe-datagen");
        String out = TestHost.output(() -> Host.datagen(gameDir));
        assertTrue(out.contains("[datagen] 1 pack(s), 0 provider(s) run into " + gameDir.resolve("generated")), out);
        try (var files = Files.list(gameDir.resolve("generated"))) {
            assertTrue(files.findAny().isEmpty());
        }
    }
}
