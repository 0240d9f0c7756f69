// Stand-in for Fabric Loader and the game's start: boots the mod as Fabric does, runs the server and its console.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroupEntries;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import net.minecraft.server.MinecraftServer;

public final class Host {
    private Host() {}

    /** The running server, once booted. */
    public static MinecraftServer server;
    private static boolean clientMode;
    private static volatile boolean running;

    /** Arguments: [--client | --datagen] [game dir]. */
    public static void main(String[] args) throws Exception {
        boolean client = false;
        boolean datagen = false;
        Path gameDir = Path.of("");
        for (String arg : args) {
            if (arg.equals("--client")) client = true;
            else if (arg.equals("--datagen")) datagen = true;
            else gameDir = Path.of(arg);
        }
        if (datagen) {
            datagen(gameDir);
            return;
        }
        boot(gameDir, client);
        if (client) join("Player");
        run();
    }

    // ── Start ──────────────────────────────────────────────────────────────

    /** What Fabric and the game do up to a started server: mixins, entrypoints, packs, worlds, SERVER_STARTED. */
    public static MinecraftServer boot(Path gameDir, boolean client) throws Exception {
        clientMode = client;
        FabricLoader.getInstance().setGameDir(gameDir);
        bootstrapVanilla();
        JsonObject mod = modJson();
        List<String> configs = new ArrayList<>();
        // Fabric also accepts a mixins entry written as an object with "config" and "environment";
        // only the plain string form is read here.
        mod.getAsJsonArray("mixins").forEach(e -> configs.add(e.getAsString()));
        Mixins.apply(configs, client);
        for (Object entrypoint : entrypoints(mod, "main")) ((ModInitializer) entrypoint).onInitialize();
        if (client) {
            for (Object entrypoint : entrypoints(mod, "client")) ((ClientModInitializer) entrypoint).onInitializeClient();
            class_3283 resourcePacks = new class_3283(class_3264.field_14188);
            resourcePacks.scan();
            System.out.println("[client] resource packs: " + String.join(", ", resourcePacks.method_29210()));
        }
        server = new MinecraftServer(client ? class_2170.class_5364.field_25421 : class_2170.class_5364.field_25420,
                vanillaRecipes(), readOps(gameDir));
        server.method_3851().advancements.addAll(vanillaAdvancements());
        server.loadResources();
        // Fabric fires SERVER_STARTING before the worlds load; this boot does not fire it.
        for (class_3218 world : server.method_3738()) ServerWorldEvents.LOAD.invoker().onWorldLoad(server, world);
        System.out.println("[server] Done! Game dir: " + FabricLoader.getInstance().getGameDir());
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        return server;
    }

    /** The fabric-datagen entrypoints, then the generator runs what they created. */
    public static void datagen(Path gameDir) throws Exception {
        // Fabric runs data generation on a bootstrapped game; here the vanilla content of
        // bootstrapVanilla is not registered first.
        FabricLoader.getInstance().setGameDir(gameDir);
        FabricDataGenerator generator = new FabricDataGenerator(FabricLoader.getInstance().getGameDir().resolve("generated"));
        for (Object entrypoint : entrypoints(modJson(), "fabric-datagen")) {
            ((DataGeneratorEntrypoint) entrypoint).onInitializeDataGenerator(generator);
        }
        generator.run();
    }

    private static JsonObject modJson() throws Exception {
        try (InputStream in = Host.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("No fabric.mod.json on the classpath");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static List<Object> entrypoints(JsonObject mod, String name) throws Exception {
        List<Object> result = new ArrayList<>();
        JsonArray list = mod.getAsJsonObject("entrypoints").getAsJsonArray(name);
        if (list == null) return result;
        // Fabric also takes entrypoint objects with a "value" and an "adapter", and
        // "Class::member" references; only a class name with a no-argument constructor works here.
        for (JsonElement e : list) result.add(Class.forName(e.getAsString()).getDeclaredConstructor().newInstance());
        return result;
    }

    /** The operator list: ops.json in the game dir, names and levels. */
    private static Map<String, Integer> readOps(Path gameDir) throws Exception {
        Map<String, Integer> ops = new HashMap<>();
        Path file = gameDir.resolve("ops.json");
        if (Files.exists(file)) {
            for (JsonElement e : JsonParser.parseString(Files.readString(file)).getAsJsonArray()) {
                JsonObject op = e.getAsJsonObject();
                // Operators are keyed by name here, where the game keys ops.json entries by UUID.
                ops.put(op.get("name").getAsString(), op.has("level") ? op.get("level").getAsInt() : 4);
            }
        }
        return ops;
    }

    // ── Server loop and console ────────────────────────────────────────────

    /** Ticks 20 times a second on this thread, which also runs the console lines, until "stop" or end of input. */
    public static void run() throws InterruptedException {
        running = true;
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    String l = line.trim();
                    if (!l.isEmpty()) server.execute(() -> console(l));
                }
            } catch (Exception ignored) {
            }
            server.execute(() -> console("stop"));
        }, "Server console handler");
        console.setDaemon(true);
        console.start();
        long next = System.nanoTime();
        while (running) {
            tick();
            next += 50_000_000L;
            long sleep = next - System.nanoTime();
            if (sleep > 0) Thread.sleep(sleep / 1_000_000L, (int) (sleep % 1_000_000L));
        }
        stop();
    }

    /** One console line: "/command", "join NAME", "leave NAME", "reload", "stop"; in client mode also "key NAME" and "hud". */
    public static void console(String line) {
        String[] words = line.split("\\s+", 2);
        class_310 client = class_310.method_1551();
        if (line.startsWith("/")) {
            class_2168 source = clientMode && client.field_1724 != null
                    ? server.playerSource(client.field_1724.serverPlayer) : server.method_3739();
            server.method_3734().method_44252(source, line);
        } else if (words[0].equals("stop")) {
            running = false;
        } else if (words[0].equals("join") && words.length > 1) {
            join(words[1]);
        } else if (words[0].equals("leave") && words.length > 1) {
            server.method_3760().remove(server.method_3760().method_14566(words[1]));
        } else if (words[0].equals("reload")) {
            reload();
        } else if (clientMode && words[0].equals("key") && words.length > 1) {
            pressKey(words[1]);
        } else if (clientMode && words[0].equals("hud")) {
            HudRenderCallback.EVENT.invoker().onHudRender(new class_332(), new class_9779(1.0f));
        } else {
            System.out.println("Unknown console line: " + line);
        }
    }

    /** A player connects; in client mode the first one is the local player. */
    public static class_3222 join(String name) {
        return server.method_3760().onPlayerConnect(name, clientMode && class_310.method_1551().field_1724 == null);
    }

    /** One server tick, then in client mode one client tick. */
    public static void tick() {
        server.tick();
        // Fabric also fires START_CLIENT_TICK before each client tick; only END_CLIENT_TICK runs
        // here.
        if (clientMode) ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(class_310.method_1551());
    }

    /** The game's /reload: the enabled data packs are loaded again. */
    public static void reload() {
        server.method_29439(server.method_3836().method_29210());
    }

    /** SERVER_STOPPING, then every world unloads. */
    public static void stop() {
        System.out.println("[server] Stopping the server");
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        // The game fires SERVER_STOPPED after the worlds unload; this stop ends without it.
        for (class_3218 world : server.method_3738()) ServerWorldEvents.UNLOAD.invoker().onWorldUnload(server, world);
    }

    /** The keyboard reports one press of a GLFW key name ("G", "SPACE") to the bindings on that key. */
    public static void pressKey(String name) {
        int code;
        try {
            code = org.lwjgl.glfw.GLFW.class.getField("GLFW_KEY_" + name.toUpperCase()).getInt(null);
        } catch (ReflectiveOperationException e) {
            System.out.println("Unknown key: " + name);
            return;
        }
        for (class_304 binding : class_310.method_1551().keyBindings) {
            if (binding.code == code) binding.press();
        }
    }

    // ── What players and the world do ──────────────────────────────────────

    /** A right click with an item in the air. */
    public static class_1269 useItem(class_3222 player, class_1268 hand) {
        return UseItemCallback.EVENT.invoker().interact(player, player.method_51469(), hand);
    }

    /** A right click on a block: unless a listener answers, a held BlockItem places against the clicked face. */
    public static class_1269 useBlock(class_3222 player, class_1268 hand, class_3965 hit) {
        class_1269 result = UseBlockCallback.EVENT.invoker().interact(player, player.method_51469(), hand, hit);
        if (result != class_1269.field_5811) return result;
        if (player.method_5998(hand).method_7909() instanceof class_1747 blockItem) {
            class_2338 p = hit.method_17777();
            int dx = 0, dy = 0;
            // Every face other than DOWN and UP places at x - 1 here; the game places at the
            // clicked position offset toward the clicked face, so EAST gives x + 1.
            switch (hit.method_17780().name()) {
                case "DOWN" -> dy = -1;
                case "UP" -> dy = 1;
                default -> dx = -1;
            }
            class_2338 target = new class_2338(p.method_10263() + dx, p.method_10264() + dy, p.method_10260());
            return blockItem.method_7712(new class_1750(player, player.method_51469(), target));
        }
        return result;
    }

    /** A left click on a block: unless a listener answers, the block breaks. */
    public static class_1269 attackBlock(class_3222 player, class_2338 pos, class_2350 direction) {
        class_1269 result = AttackBlockCallback.EVENT.invoker().interact(player, player.method_51469(), class_1268.field_5808, pos, direction);
        // The block breaks at once here; in survival the game breaks it only after the player has
        // mined long enough.
        if (result == class_1269.field_5811) breakBlock(player, pos);
        return result;
    }

    /** A player breaks a block: it turns to air, then PlayerBlockBreakEvents.AFTER. */
    public static void breakBlock(class_1657 player, class_2338 pos) {
        class_1937 world = player.method_73183();
        class_2680 state = world.method_8320(pos);
        // PlayerBlockBreakEvents.BEFORE, which can cancel a break in Fabric, is not fired here,
        // and no drops are made.
        world.method_8501(pos, class_7923.field_41175.method_63535(class_2960.method_60654("air")).method_9564());
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(world, player, pos, state, null);
    }

    /** A chat message: CHAT_MESSAGE, then everyone reads it. */
    public static void chat(class_3222 player, String text) {
        // Fabric's ALLOW_CHAT_MESSAGE, which can stop a message, is not fired here.
        ServerMessageEvents.CHAT_MESSAGE.invoker().onChatMessage(new class_7471(class_2561.method_43470(text)), player, null);
        server.method_3760().method_43514(class_2561.method_43470("<" + player.method_5477() + "> " + text), false);
    }

    /**
     * Damage as the game deals it: ALLOW_DAMAGE may cancel it; at zero health ALLOW_DEATH may cancel the death
     * (the entity keeps 1 health), else the entity dies and its attacker's AFTER_KILLED_OTHER_ENTITY fires.
     */
    public static boolean hurt(class_1309 entity, class_1282 source, float amount) {
        if (!ServerLivingEntityEvents.ALLOW_DAMAGE.invoker().allowDamage(entity, source, amount)) return false;
        // Health drops by the raw amount, with no reduction for armor or effects, and AFTER_DAMAGE
        // is not fired as it is in Fabric.
        entity.method_6033(entity.method_6032() - amount);
        if (entity.method_6032() > 0) return true;
        boolean dies = ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(entity, source, amount);
        if (dies && entity instanceof class_3222 player) dies = ServerPlayerEvents.ALLOW_DEATH.invoker().allowDeath(player, source, amount);
        if (!dies) {
            entity.method_6033(1.0f);
            return true;
        }
        // ServerLivingEntityEvents.AFTER_DEATH, which Fabric fires when an entity dies, is not
        // fired here.
        System.out.println("[world] " + entity.method_5477() + " died (" + source.method_48792().comp_1242() + ")");
        if (source.method_5529() != null && entity.method_73183() instanceof class_3218 world) {
            ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.invoker().afterKilledOtherEntity(world, source.method_5529(), entity, source);
        }
        if (!(entity instanceof class_3222)) entity.method_5768((class_3218) entity.method_73183());
        return true;
    }

    /** A player respawns with full health; alive is true when coming back from the End. */
    public static void respawn(class_3222 player, boolean alive) {
        player.method_6033(player.method_6063());
        // In the game respawning builds a new player entity, so AFTER_RESPAWN gets two different
        // players and COPY_FROM fires first; here both arguments are the same object and COPY_FROM
        // is skipped.
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(player, player, alive);
    }

    /** An entity lands on the block at pos after a fall; farmland is trampled. */
    public static void landOn(class_1297 entity, class_2338 pos, double fallDistance) {
        class_1937 world = entity.method_73183();
        class_2680 state = world.method_8320(pos);
        if (state.method_26204() instanceof class_2344 farmland) farmland.method_9554(world, state, pos, entity, fallDistance);
    }

    /** A player takes the result out of a crafting grid. */
    public static void takeCrafted(class_3222 player, class_1799 stack) {
        new class_1734().method_7667(player, stack);
    }

    /** A furnace finishes one item: slots are input, fuel, output. */
    public static boolean smelt(class_8786<?> recipe, class_2371<class_1799> slots) {
        return class_2609.method_11203(null, recipe, new class_9696(slots.get(0)), slots, 64);
    }

    /** The game loads a loot table: REPLACE may swap it, then MODIFY edits a builder of it. */
    public static class_52 loadLootTable(class_2960 id, class_52 table) {
        class_5321<class_52> key = new class_5321<>(class_2960.method_60654("loot_table"), id);
        // The source and registry lookup arrive as null here; Fabric passes where the table came
        // from and the registries.
        class_52 replaced = LootTableEvents.REPLACE.invoker().replaceLootTable(key, table, null, null);
        class_52.class_53 builder = class_52.class_53.copyOf(replaced != null ? replaced : table);
        LootTableEvents.MODIFY.invoker().modifyLootTable(key, builder, null, null);
        class_52 loaded = builder.method_338();
        System.out.println("[loot] " + id + ": " + loaded);
        return loaded;
    }

    /** The creative inventory builds a tab: its collector, then the modify-entries listeners of its key. */
    public static List<class_1792> buildTab(class_2960 id) {
        class_1761 tab = class_7923.field_44687.method_63535(id);
        FabricItemGroupEntries entries = new FabricItemGroupEntries();
        tab.entryCollector.accept(null, entries);
        class_5321<class_1761> key = class_5321.method_29179(class_7923.field_44687.method_46765(), id);
        // After the per-tab event Fabric also fires ItemGroupEvents.MODIFY_ENTRIES_ALL; this stub
        // does not.
        ItemGroupEvents.modifyEntriesEvent(key).invoker().modifyEntries(entries);
        System.out.println("[creative] " + id + " (" + tab.displayName.getString() + ", icon " + tab.icon.get().method_7909() + "): " + entries.items);
        return entries.items;
    }

    // ── Vanilla content the mod and its runs name ──────────────────────────

    private static <T> T register(class_2378<? super T> registry, String id, T value) {
        return class_2378.method_10230(registry, class_2960.method_60654(id), value);
    }

    private static void bootstrapVanilla() {
        if (class_7923.field_41175.method_10250(class_2960.method_60654("air"))) return;
        for (String name : new String[]{"air", "stone", "dirt", "oak_planks", "oak_log"}) {
            register(class_7923.field_41175, name, new class_2248(class_4970.class_2251.method_9637()));
        }
        register(class_7923.field_41175, "farmland", new class_2344(class_4970.class_2251.method_9637()));
        register(class_7923.field_41178, "air", new class_1792(new class_1792.class_1793()));
        for (String name : new String[]{"stone", "dirt", "oak_planks", "oak_log"}) {
            register(class_7923.field_41178, name, new class_1747(class_7923.field_41175.method_63535(class_2960.method_60654(name)), new class_1792.class_1793()));
        }
        register(class_7923.field_41178, "bucket", new class_1792(new class_1792.class_1793().method_7889(16)));
        for (String name : new String[]{"stick", "diamond", "cobblestone", "iron_ingot"}) {
            register(class_7923.field_41178, name, new class_1792(new class_1792.class_1793()));
        }
        register(class_7923.field_41173, "empty", new class_3611() {});
        register(class_7923.field_41177, "player", new class_1299<class_3222>(null));
        register(class_7923.field_41177, "pig", new class_1299<>(class_1309::new));
        register(class_7923.field_41177, "zombie", new class_1299<>(class_1309::new));
        register(class_7923.field_41177, "arrow", new class_1299<>(class_1676::new));
        register(class_7923.field_41174, "speed", new class_1291(class_4081.field_18271, 0x33EBFF) {});
        register(class_7923.field_41180, "poof", new class_2400());
        register(class_7923.field_41180, "flame", new class_2400());
        register(class_7923.field_44687, "building_blocks", FabricItemGroup.builder()
                .method_47320(() -> new class_1799(class_1802.field_8077))
                .method_47321(class_2561.method_43470("Building Blocks"))
                .method_47317((ctx, entries) -> entries.method_45421(class_1802.field_8077))
                .method_47324());
    }

    private static class_1792 item(String id) {
        return class_7923.field_41178.method_63535(class_2960.method_60654(id));
    }

    private static class_5321<class_1860<?>> recipeKey(String id) {
        return new class_5321<>(class_2960.method_60654("recipe"), class_2960.method_60654(id));
    }

    /** Two recipes of the vanilla data pack: sticks from planks, planks from a log. */
    private static List<class_8786<?>> vanillaRecipes() {
        class_1856 planks = class_1856.method_8091(item("oak_planks"));
        class_8957 raw = new class_8957(1, 2, List.of(Optional.of(planks), Optional.of(planks)), Optional.empty());
        return List.of(
                new class_8786<>(recipeKey("stick"), new class_1869("sticks", class_7710.field_40251, raw, new class_1799(item("stick"), 4))),
                new class_8786<>(recipeKey("oak_planks"), new class_1867("planks", class_7710.field_40251,
                        new class_1799(item("oak_planks"), 4), List.of(class_1856.method_8091(item("oak_log"))))));
    }

    private static List<class_8779> vanillaAdvancements() {
        Map<String, Object> armor = new java.util.LinkedHashMap<>();
        for (String part : new String[]{"iron_helmet", "iron_chestplate", "iron_leggings", "iron_boots"}) armor.put(part, "inventory_changed");
        return List.of(
                new class_8779(class_2960.method_60654("story/mine_stone"), new class_161(Map.of("get_stone", "inventory_changed"))),
                new class_8779(class_2960.method_60654("story/obtain_armor"), new class_161(armor)));
    }
}
