// Stand-in for Minecraft's MinecraftServer: players, worlds, commands, packs, recipes and its task queue.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.Queue;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_10289;
import net.minecraft.class_12094;
import net.minecraft.class_1267;
import net.minecraft.class_1863;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_269;
import net.minecraft.class_2989;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3259;
import net.minecraft.class_3264;
import net.minecraft.class_3283;
import net.minecraft.class_3288;
import net.minecraft.class_3324;
import net.minecraft.class_5219;
import net.minecraft.class_5321;
import net.minecraft.class_8786;

public class MinecraftServer {
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final class_3324 playerManager = new class_3324(this);
    private final Map<class_5321<class_1937>, class_3218> worlds = new LinkedHashMap<>();
    private final class_3283 dataPackManager = new class_3283(class_3264.field_14190);
    /** The recipe manager; its recipes are what the last resource load applied. */
    public final class_1863 recipeManager = new class_1863();
    private final class_269 scoreboard = new class_269();
    private final class_2989 advancementLoader = new class_2989();
    private final class_2170.class_5364 environment;
    /** The recipes the packs hold before the mod changes them. */
    private final Collection<class_8786<?>> packRecipes;
    /** Operator levels by player name, as in ops.json. */
    private final Map<String, Integer> ops;
    private class_2170 commandManager;
    private class_1267 difficulty = class_1267.field_5802;
    private double averageTickMs;

    public MinecraftServer(class_2170.class_5364 environment, Collection<class_8786<?>> packRecipes, Map<String, Integer> ops) {
        this.environment = environment;
        this.packRecipes = packRecipes;
        this.ops = ops;
        for (String dim : new String[]{"overworld", "the_nether", "the_end"}) {
            class_5321<class_1937> key = new class_5321<>(net.minecraft.class_2960.method_60655("minecraft", "dimension"),
                    net.minecraft.class_2960.method_60655("minecraft", dim));
            worlds.put(key, new class_3218(this, key));
        }
    }

    /** Loads the data packs: lists them, applies their recipes and builds the command tree. */
    public void loadResources() {
        dataPackManager.scan();
        for (class_3288 profile : dataPackManager.profiles.values()) {
            Object pack = profile.factory == null ? null : profile.factory.method_52424(profile.info);
            System.out.println("[packs] enabled " + profile.info.id() + (pack instanceof class_3259 dir ? " at " + dir.root : " (built-in)"));
        }
        recipeManager.method_20705(class_10289.method_64700(packRecipes), null, null);
        commandManager = new class_2170(environment);
        for (class_3222 player : playerManager.method_14571()) commandManager.method_9241(player);
    }

    /** reloadResources: the packs are loaded again and END_DATA_PACK_RELOAD reports success. */
    public CompletableFuture<Void> method_29439(Collection<String> enabledIds) {
        System.out.println("[server] Reloading data packs: " + String.join(", ", enabledIds));
        // The game reloads asynchronously, fires START_DATA_PACK_RELOAD first and enables the
        // packs in enabledIds; here the load runs at once, the ids are only printed, and
        // END_DATA_PACK_RELOAD always reports success with a null resource manager.
        loadResources();
        ServerLifecycleEvents.END_DATA_PACK_RELOAD.invoker().endDataPackReload(this, null, true);
        return CompletableFuture.completedFuture(null);
    }

    /** One tick: queued tasks, world time, then END_SERVER_TICK; the tick's length feeds the average. */
    public void tick() {
        // Fabric fires START_SERVER_TICK before each tick; only END_SERVER_TICK fires here.
        long start = System.nanoTime();
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        worlds.values().forEach(class_3218::tick);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        averageTickMs = averageTickMs * 0.8 + (System.nanoTime() - start) / 1_000_000.0 * 0.2;
    }

    /**
     * Every task waits for the next tick here; the game's executor runs a task at once when called
     * on the server thread.
     */
    public void execute(Runnable task) { tasks.add(task); }

    public class_2170 method_3734() { return commandManager; }

    public class_3324 method_3760() { return playerManager; }

    public class_2168 method_3739() { return new class_2168(null, new class_12094(4)); }

    /** A player's command source, with its operator level. */
    public class_2168 playerSource(class_3222 player) {
        return new class_2168(player, new class_12094(ops.getOrDefault(player.method_5477().getString(), 0)));
    }

    public class_5219 method_27728() { return () -> difficulty; }

    public void method_3776(class_1267 difficulty, boolean forceUpdate) {
        // The game skips the change when difficulty is locked unless forceUpdate is set, and
        // forces hard on hardcore; here the value is always set.
        this.difficulty = difficulty;
        System.out.println("[server] difficulty set to " + difficulty.method_15434());
    }

    public class_3218 method_30002() { return worlds.values().iterator().next(); }

    public Iterable<class_3218> method_3738() { return worlds.values(); }

    public String method_3818() { return "A Minecraft Server"; }

    public float method_54832() { return (float) averageTickMs; }

    public class_269 method_3845() { return scoreboard; }

    public class_2989 method_3851() { return advancementLoader; }

    public class_3283 method_3836() { return dataPackManager; }
}
