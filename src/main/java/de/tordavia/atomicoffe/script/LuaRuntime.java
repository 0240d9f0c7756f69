package de.tordavia.atomicoffe.script;

import de.tordavia.atomicoffe.event.LuaEventBus;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a Luaj {@link Globals} instance and provides a safe execute() method.
 * A new isolated global table is created per runtime; gives callers a clean slate.
 */
public class LuaRuntime {

    private static final Logger LOGGER = LoggerFactory.getLogger("atomicoffe/lua");

    private final Globals globals;
    private final LuaEventBus eventBus;

    public LuaRuntime(LuaEventBus eventBus) {
        this.eventBus = eventBus;
        // Each runtime gets its own global table with the standard libraries, so globals set in
        // one runtime are not seen in another.
        this.globals = JsePlatform.standardGlobals();
    }

    /** Injects a global value into the Lua environment. */
    public void setGlobal(String name, LuaValue value) {
        globals.set(name, value);
    }

    public Globals getGlobals() {
        return globals;
    }

    public LuaEventBus getEventBus() {
        return eventBus;
    }

    /**
     * Reads and executes a .lua file.
     * Errors are caught and logged without crashing the mod.
     */
    public boolean execute(Path scriptFile) {
        String fileName = scriptFile.getFileName().toString();
        LOGGER.info("[Lua] Loading script: {}", scriptFile);
        try (InputStream in = Files.newInputStream(scriptFile)) {
            // The "@" prefix makes Lua error messages show the file name. Mode "t" accepts only
            // text chunks, so precompiled chunks are refused.
            LuaValue chunk = globals.load(in, "@" + fileName, "t", globals);
            // Every script run in this runtime shares the same globals, so later files see
            // definitions made by earlier ones.
            chunk.call();
            return true;
        } catch (LuaError e) {
            LOGGER.error("[Lua] Script error in '{}': {}", fileName, e.getMessage());
            return false;
        } catch (IOException e) {
            LOGGER.error("[Lua] Could not read script '{}': {}", fileName, e.getMessage());
            return false;
        } catch (Exception e) {
            LOGGER.error("[Lua] Unexpected error in '{}': {}", fileName, e.getMessage(), e);
            return false;
        }
    }
}
