package de.tordavia.atomicoffe.script;

import de.tordavia.atomicoffe.api.BlockRegistryAPI;
import de.tordavia.atomicoffe.api.CommandAPI;
import de.tordavia.atomicoffe.api.ConfigAPI;
import de.tordavia.atomicoffe.api.CreativeTabAPI;
import de.tordavia.atomicoffe.api.FluidRegistryAPI;
import de.tordavia.atomicoffe.api.GlobalAPI;
import de.tordavia.atomicoffe.api.ItemRegistryAPI;
import de.tordavia.atomicoffe.api.LootAPI;
import de.tordavia.atomicoffe.api.MobEffectRegistryAPI;
import de.tordavia.atomicoffe.api.NetworkAPI;
import de.tordavia.atomicoffe.api.PlayerDataAPI;
import de.tordavia.atomicoffe.api.RecipeAPI;
import de.tordavia.atomicoffe.api.SchedulerAPI;
import de.tordavia.atomicoffe.api.ScoreboardAPI;
import de.tordavia.atomicoffe.api.ServerAPI;
import de.tordavia.atomicoffe.api.TagAPI;
import de.tordavia.atomicoffe.api.WorldAPI;
import de.tordavia.atomicoffe.event.LuaEventBus;
import de.tordavia.atomicoffe.resource.ScriptResourceLoader;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton that creates per-phase Lua runtimes and coordinates script loading.
 *
 * Directory layout:
 *   <instance>/atomicoffe/startup_scripts/
 *   <instance>/atomicoffe/server_scripts/
 *   <instance>/atomicoffe/client_scripts/
 *
 * Usage:
 *   ScriptManager.INSTANCE.loadPhase(ScriptPhase.STARTUP);
 *   ScriptManager.INSTANCE.loadPhase(ScriptPhase.SERVER);
 *   ScriptManager.INSTANCE.loadPhase(ScriptPhase.CLIENT);
 */
public class ScriptManager {

    /**
     * Created eagerly; the constructor reads the game dir, so the Fabric loader must be ready when
     * this class is first used.
     */
    public static final ScriptManager INSTANCE = new ScriptManager();

    private static final Logger LOGGER = LoggerFactory.getLogger("atomicoffe/scripts");

    private final Path scriptsRoot;
    private final RecipeAPI recipeAPI = new RecipeAPI();
    private final ConfigAPI configAPI = new ConfigAPI();

    private ScriptManager() {
        this.scriptsRoot = FabricLoader.getInstance().getGameDir().resolve("atomicoffe");
    }

    public RecipeAPI getRecipeAPI() {
        return recipeAPI;
    }

    public ConfigAPI getConfigAPI() {
        return configAPI;
    }

    /**
     * Clears all Lua-owned state then reruns the requested phases.
     */
    public int reload(ScriptPhase... phases) {
        // 1. Clear previous registrations
        LuaEventBus.INSTANCE.clear();
        // Together with the event bus above, live commands, loot rules, scheduled tasks and network
        // listeners are dropped, so rerun scripts do not register their handlers a second time.
        CommandAPI.clearLiveCommands();
        LootAPI.clearRules();
        SchedulerAPI.clearAll();
        NetworkAPI.clearListeners();
        // 2. Re-run phases
        int total = 0;
        // Phases run in the given order. Each loadPhase builds a fresh runtime, and the return
        // value is the sum of successful scripts.
        for (ScriptPhase phase : phases) {
            total += loadPhase(phase);
        }
        return total;
    }

    /**
     * Loads all scripts for a phase into an already-created {@link LuaRuntime}.
     * The phase's APIs are injected even when no scripts are found.
     */
    public int loadPhaseIntoRuntime(ScriptPhase phase, LuaRuntime runtime) {
        // Unlike loadPhase, APIs are injected before the empty check, so the caller's runtime gets
        // the phase globals even when no scripts are found.
        Path dir = scriptsRoot.resolve(phase.directory);
        ensureDirectory(dir);

        injectAPIs(runtime, phase);

        List<Path> scripts = collectScripts(dir);
        if (scripts.isEmpty()) {
            LOGGER.debug("[Lua] No scripts found in {} for phase {}", dir, phase.displayName);
            return 0;
        }

        LOGGER.info("[Lua] Loading {} {} script(s)...", scripts.size(), phase.displayName);
        int successCount = 0;
        for (Path script : scripts) {
            if (runtime.execute(script)) successCount++;
        }
        LOGGER.info("[Lua] {} phase: {}/{} scripts loaded.", phase.displayName, successCount, scripts.size());
        return successCount;
    }

    /**
     * Loads every .lua file in the scripts directory for the given phase.
     *
     * @param phase the phase to load
     * @return number of scripts loaded successfully
     */
    public int loadPhase(ScriptPhase phase) {
        Path dir = scriptsRoot.resolve(phase.directory);
        ensureDirectory(dir);

        // With no scripts, no runtime is created and no APIs are injected. In that case the SERVER
        // phase does not clear NetworkAPI listeners itself; reload has cleared them already.
        List<Path> scripts = collectScripts(dir);
        if (scripts.isEmpty()) {
            LOGGER.debug("[Lua] No scripts found in {} for phase {}", dir, phase.displayName);
            return 0;
        }

        LOGGER.info("[Lua] Loading {} {} script(s)...", scripts.size(), phase.displayName);

        // A fresh runtime per call, so globals from earlier calls or other phases are not visible
        // here.
        LuaRuntime runtime = new LuaRuntime(LuaEventBus.INSTANCE);
        injectAPIs(runtime, phase);

        int successCount = 0;
        // Scripts run in sorted order. A failing script is left out of the count, but the
        // remaining scripts still run.
        for (Path script : scripts) {
            if (runtime.execute(script)) {
                successCount++;
            }
        }

        LOGGER.info("[Lua] {} phase: {}/{} scripts loaded successfully.",
            phase.displayName, successCount, scripts.size());
        return successCount;
    }

    // ── Internal ──────────────────────────────────────────────────────────────

    private void injectAPIs(LuaRuntime runtime, ScriptPhase phase) {
        // Available in all phases
        GlobalAPI.inject(runtime);
        // configAPI and recipeAPI are single instances held by this manager, so any state they
        // keep carries over across runtimes and reloads.
        configAPI.inject(runtime);
        ScriptResourceLoader.inject(runtime);

        switch (phase) {
            case STARTUP -> {
                runtime.setGlobal("ItemRegistry",     ItemRegistryAPI.buildLuaTable());
                runtime.setGlobal("BlockRegistry",    BlockRegistryAPI.buildLuaTable());
                runtime.setGlobal("FluidRegistry",    FluidRegistryAPI.buildLuaTable());
                runtime.setGlobal("MobEffectRegistry", MobEffectRegistryAPI.buildLuaTable());
                CreativeTabAPI.inject(runtime);
                runtime.setGlobal("Recipes", recipeAPI.buildLuaTable());
                TagAPI.inject(runtime);
                CommandAPI.inject(runtime);
            }
            case SERVER -> {
                // Recipes is exposed in both STARTUP and SERVER, and both are backed by the same
                // recipeAPI instance.
                runtime.setGlobal("Recipes", recipeAPI.buildLuaTable());
                NetworkAPI.clearListeners();  // clear listeners before server scripts re-register them
                NetworkAPI.inject(runtime);
                WorldAPI.inject(runtime);
                LootAPI.inject(runtime);
                CommandAPI.inject(runtime);
                ServerAPI.inject(runtime);
                ScoreboardAPI.inject(runtime);
                PlayerDataAPI.inject(runtime);
                SchedulerAPI.inject(runtime);
            }
            case CLIENT -> {
                // The CLIENT phase gets only the shared globals plus the scheduler and player
                // data.
                SchedulerAPI.inject(runtime);
                PlayerDataAPI.inject(runtime);
            }
        }
    }

    private static List<Path> collectScripts(Path dir) {
        try (Stream<Path> stream = Files.list(dir)) {
            // Only direct children whose names end in .lua are taken; subfolders are not searched.
            // Sorting sets the load order, e.g. 01_items.lua runs before 10_blocks.lua.
            return stream
                .filter(p -> p.toString().endsWith(".lua"))
                .sorted()
                .toList();
        } catch (IOException e) {
            LOGGER.error("[Lua] Failed to list scripts in {}: {}", dir, e.getMessage());
            // A listing failure yields an empty list, which callers treat the same as finding no
            // scripts.
            return List.of();
        }
    }

    private static void ensureDirectory(Path dir) {
        if (!Files.exists(dir)) {
            try {
                Files.createDirectories(dir);
                LOGGER.info("[Lua] Created script directory: {}", dir);
            } catch (IOException e) {
                LOGGER.error("[Lua] Could not create script directory {}: {}", dir, e.getMessage());
            }
        }
    }
}
