/*
 * Bridges Fabric server callbacks into a Lua event bus so scripts can react to lifecycle, player,
 * block, item, entity and world activity. Initialization prepares directories, registers loot,
 * command and network hooks, loads startup scripts and fires registry events, then registers one
 * listener per bridged event. Each listener builds a LuaTable context from the callback arguments
 * and fires a named event; for cancellable ones, the bus's boolean result becomes the callback's
 * return value. The static currentServer and initialRecipeReloadDone fields hold the state shared
 * between lifecycle listeners.
 */
package de.tordavia.atomicoffe;

import de.tordavia.atomicoffe.api.CommandAPI;
import de.tordavia.atomicoffe.api.LootAPI;
import de.tordavia.atomicoffe.api.NetworkAPI;
import de.tordavia.atomicoffe.api.RecipeAPI;
import de.tordavia.atomicoffe.api.SchedulerAPI;
import de.tordavia.atomicoffe.command.ReloadCommand;
import de.tordavia.atomicoffe.event.BlockEventContext;
import de.tordavia.atomicoffe.event.EntityEventContext;
import de.tordavia.atomicoffe.event.LuaEventBus;
import de.tordavia.atomicoffe.event.PlayerEventContext;
import de.tordavia.atomicoffe.resource.ScriptResourceLoader;
import de.tordavia.atomicoffe.script.ScriptManager;
import de.tordavia.atomicoffe.script.ScriptPhase;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.entity.event.v1.ServerEntityCombatEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.message.v1.ServerMessageEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1269;
import net.minecraft.server.MinecraftServer;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fabric entry point. onInitialize runs its steps in a fixed order, and the bridges it installs
 * only act later, when Fabric dispatches each event.
 */
public class Atomicoffe implements ModInitializer {

    /**
     * Also used as the logger name, so every log line from this class is tagged with it.
     */
    public static final String MOD_ID = "atomicoffe";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** The running server — set on startup, cleared when stopping. */
    public static MinecraftServer currentServer = null;

    /** Tracks whether we've already done the initial recipe reload so we don't loop forever. */
    private static boolean initialRecipeReloadDone = false;

    @Override
    public void onInitialize() {
        LOGGER.info("[atomicoffe] Initializing Lua scripting engine...");

        // Runs as the first initialization step, before any hooks are registered or scripts are
        // loaded.
        ScriptResourceLoader.ensureDirs();

        // ── Register Fabric loot table events ────────────────────────────
        LootAPI.registerFabricEvents();

        // ── Register command handling interceptor ────────────────────────
        CommandAPI.registerCommandCallback();

        // ── Register network payload types ───────────────────────────────
        NetworkAPI.registerPayloadTypes();

        // Load startup scripts
        ScriptManager.INSTANCE.loadPhase(ScriptPhase.STARTUP);

        // Fired after the startup phase is loaded, so handlers registered by startup scripts
        // receive these events. No context table is passed to any of the five.
        LuaEventBus.INSTANCE.fire("item.registry");
        LuaEventBus.INSTANCE.fire("block.registry");
        LuaEventBus.INSTANCE.fire("fluid.registry");
        LuaEventBus.INSTANCE.fire("mob_effect.registry");
        LuaEventBus.INSTANCE.fire("creative_tab.registry");

        // Register reload command
        ReloadCommand.register();

        // Register Fabric event bridges
        registerFabricEvents();

        LOGGER.info("[atomicoffe] Lua scripting engine ready.");
    }

    /**
     * Installs every Fabric-to-Lua bridge. Fabric calls listeners on one event in registration
     * order. END_SERVER_TICK has four listeners here, so each tick runs SchedulerAPI.tickServer,
     * then server.tick, then level.tick per world, then player.tick per player.
     */
    private void registerFabricEvents() {

        // ── Server lifecycle ──────────────────────────────────────────────

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            // Assigned before the server phase loads, so scripts and APIs reading currentServer
            // while loading already see this server.
            currentServer = server;
            // Server-phase scripts load before server.started fires, so handlers they register
            // receive that event.
            ScriptManager.INSTANCE.loadPhase(ScriptPhase.SERVER);
            LuaEventBus.INSTANCE.fire("server.started");

            // On first startup, if any recipes were queued, trigger a data pack
            // reload once so they get applied.
            RecipeAPI recipeAPI = ScriptManager.INSTANCE.getRecipeAPI();
            // The flag is static and set before the reload is scheduled. The reload ends in
            // END_DATA_PACK_RELOAD, which re-runs server scripts and queues recipes again. Without
            // the flag, a later SERVER_STARTED in the same process would schedule another reload
            // whenever recipes were pending.
            if (!initialRecipeReloadDone && recipeAPI.hasPending()) {
                initialRecipeReloadDone = true;
                LOGGER.info("[atomicoffe] Queued recipes detected on first startup — "
                        + "triggering resource reload to apply them.");
                // Queued with server.execute, so the reload runs as a later server task rather
                // than inside this listener.
                server.execute(() ->
                        server.method_29439(server.method_3836().method_29210())
                );
            }
        });

        // ── Resource reload ───────────────────────────────────────────────

        ServerLifecycleEvents.END_DATA_PACK_RELOAD.register(
                (server, resourceManager, success) -> {
                    // A failed reload leaves the server phase untouched; scripts are re-run only
                    // after a successful one.
                    if (!success) return;
                    LOGGER.info("[atomicoffe] Data pack reload complete — re-running server scripts to re-queue recipes.");
                    // Re-run only the server phase so its recipes are queued again.
                    // Startup scripts are not re-run.
                    ScriptManager.INSTANCE.reload(ScriptPhase.SERVER);
                }
        );

        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            // Fired while currentServer is still set, so stopping handlers can reach the server.
            // The field is cleared only afterwards.
            LuaEventBus.INSTANCE.fire("server.stopping");
            currentServer = null;
        });

        // Scheduler tick hook (fires scheduled callbacks)
        ServerTickEvents.END_SERVER_TICK.register(SchedulerAPI::tickServer);

        // ── Player connection ─────────────────────────────────────────────

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // One table is shared by both events. Fields a player.logged_in handler adds or
            // changes are visible to player.joined handlers.
            LuaTable ctx = PlayerEventContext.buildContext(handler.field_14140);
            LuaEventBus.INSTANCE.fire("player.logged_in", ctx);
            LuaEventBus.INSTANCE.fire("player.joined", ctx);
        });

        // Same sharing as on join: player.left handlers see whatever player.logged_out handlers
        // left in the table.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            LuaTable ctx = PlayerEventContext.buildContext(handler.field_14140);
            LuaEventBus.INSTANCE.fire("player.logged_out", ctx);
            LuaEventBus.INSTANCE.fire("player.left", ctx);
        });

        // ── Block break (after) ───────────────────────────────────────────

        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            // Only players of type class_3222 produce an event; any other player returns without
            // firing.
            if (!(player instanceof net.minecraft.class_3222 serverPlayer)) return;
            LuaTable ctx = BlockEventContext.buildContext(serverPlayer, state, pos);
            LuaEventBus.INSTANCE.fire("player.break_block", ctx);
        });

        // ── Player respawn ────────────────────────────────────────────────

        ServerPlayerEvents.AFTER_RESPAWN.register((oldPlayer, newPlayer, alive) -> {
            LuaTable ctx = PlayerEventContext.buildContext(newPlayer);
            // Adds the callback's alive flag to the standard player context.
            ctx.set("alive", LuaValue.valueOf(alive));
            LuaEventBus.INSTANCE.fire("player.respawn", ctx);
        });

        // ── Player death (allow_death) ────────────────────────────────────

        ServerPlayerEvents.ALLOW_DEATH.register((player, damageSource, damageAmount) -> {
            // The return value is fixed at true, so player.death handlers observe the death but
            // cannot prevent it here. Cancelling is only possible through entity.death below.
            LuaTable ctx = PlayerEventContext.buildContext(player);
            ctx.set("damage", LuaValue.valueOf(damageAmount));
            ctx.set("source", LuaValue.valueOf(damageSource.method_48792().comp_1242()));
            LuaEventBus.INSTANCE.fire("player.death", ctx);
            return true; // always allow death
        });

        // ── Chat ──────────────────────────────────────────────────────────

        ServerMessageEvents.CHAT_MESSAGE.register((message, sender, params) -> {
            LuaTable ctx = PlayerEventContext.buildContext(sender);
            // The message is flattened with getString, so scripts receive plain text only.
            ctx.set("message", LuaValue.valueOf(message.method_46291().getString()));
            LuaEventBus.INSTANCE.fire("player.chat", ctx);
        });

        // ── Entity spawned ────────────────────────────────────────────────

        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // Fired from ENTITY_LOAD under the name entity.spawned. The context is only what
            // EntityEventContext builds.
            LuaTable ctx = EntityEventContext.buildContext(entity);
            LuaEventBus.INSTANCE.fire("entity.spawned", ctx);
        });

        // ── Entity death (killed another entity) ──────────────────────────

        ServerEntityCombatEvents.AFTER_KILLED_OTHER_ENTITY.register(
                (world, killer, killedEntity, damageSource) -> {
                    // Builds a new table instead of reusing one context. killer and killed each
                    // hold a full entity context. When the killer is a class_3222, player is added
                    // by copying only the player entry from its player context; for any other
                    // killer, player is absent.
                    LuaTable ctx = new LuaTable();
                    ctx.rawset(LuaValue.valueOf("killer"),
                            EntityEventContext.buildContext(killer));
                    ctx.rawset(LuaValue.valueOf("killed"),
                            EntityEventContext.buildContext(killedEntity));
                    if (killer instanceof net.minecraft.class_3222 serverPlayer) {
                        LuaTable playerCtx = PlayerEventContext.buildContext(serverPlayer);
                        ctx.rawset(LuaValue.valueOf("player"),
                                playerCtx.rawget(LuaValue.valueOf("player")));
                    }
                    LuaEventBus.INSTANCE.fire("entity.killed", ctx);
                }
        );

        // ── Item right clicked ────────────────────────────────────────────

        UseItemCallback.EVENT.register((player, world, hand) -> {
            // Other player types pass through with field_5811, and no Lua event fires.
            if (!(player instanceof net.minecraft.class_3222 serverPlayer))
                return class_1269.field_5811;
            LuaTable ctx = PlayerEventContext.buildContext(serverPlayer);
            // The hand constant's name is lowercased; for example, a constant named MAIN_HAND
            // becomes "main_hand".
            ctx.set(LuaValue.valueOf("hand"),
                    LuaValue.valueOf(hand.name().toLowerCase()));
            ctx.set("sneaking",
                    LuaValue.valueOf(serverPlayer.method_5715()));
            // Registry identifier of the held stack's item, as text. itemStack below also carries
            // count and an empty flag.
            ctx.set(LuaValue.valueOf("item"),
                    LuaValue.valueOf(net.minecraft.class_7923.field_41178
                            .method_10221(serverPlayer.method_5998(hand).method_7909())
                            .toString()));
            ctx.set("itemStack",
                    buildItemStackContext(serverPlayer.method_5998(hand)));
            // Fire the event — a cancelled event denies the action
            boolean allow = LuaEventBus.INSTANCE.fireCancellable("item.used", ctx);
            // Also fire sneak variant if the player is sneaking
            if (allow && serverPlayer.method_5715()) {
                allow = LuaEventBus.INSTANCE.fireCancellable("item.sneak_used", ctx);
            }
            // Not cancelled returns field_5811; cancelled by either event returns field_5814.
            return allow ? class_1269.field_5811 : class_1269.field_5814;
        });

        // ── Block right clicked ───────────────────────────────────────────

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            if (!(player instanceof net.minecraft.class_3222 serverPlayer))
                return class_1269.field_5811;
            // The block state is read from the world at the hit block's position; that position is
            // also passed on as the context position.
            LuaTable ctx = BlockEventContext.buildContext(
                    serverPlayer,
                    world.method_8320(hitResult.method_17777()),
                    hitResult.method_17777()
            );
            ctx.set("hand",
                    LuaValue.valueOf(hand.name().toLowerCase()));
            // The face comes from the side reported by the hit result, lowercased.
            ctx.set("face",
                    LuaValue.valueOf(hitResult.method_17780().name().toLowerCase()));
            ctx.set("sneaking",
                    LuaValue.valueOf(serverPlayer.method_5715()));
            ctx.set("item",
                    LuaValue.valueOf(net.minecraft.class_7923.field_41178
                            .method_10221(serverPlayer.method_5998(hand).method_7909())
                            .toString()));
            ctx.set("itemStack",
                    buildItemStackContext(serverPlayer.method_5998(hand)));
            // Exact hit coordinates as doubles, unlike the block position in the base context. For
            // example, a hit halfway across a block's top face gives fractional x and z.
            ctx.set("hitPos",
                    buildVec3Context(hitResult.method_17784().field_1352,
                            hitResult.method_17784().field_1351,
                            hitResult.method_17784().field_1350));
            // Fire the event — allow cancellation
            boolean allow = LuaEventBus.INSTANCE.fireCancellable("block.right_clicked", ctx);
            // Also fire sneak variant if the player is sneaking
            if (allow && serverPlayer.method_5715()) {
                allow = LuaEventBus.INSTANCE.fireCancellable("block.sneak_right_clicked", ctx);
            }
            return allow ? class_1269.field_5811 : class_1269.field_5814;
        });

        // ── Block left clicked / attacked ─────────────────────────────────

        AttackBlockCallback.EVENT.register((player, world, hand, pos, direction) -> {
            // As with block use: non-class_3222 players get field_5811 with no event.
            if (!(player instanceof net.minecraft.class_3222 serverPlayer))
                return class_1269.field_5811;
            LuaTable ctx = BlockEventContext.buildContext(
                    serverPlayer,
                    world.method_8320(pos),
                    pos
            );
            ctx.set("hand",
                    LuaValue.valueOf(hand.name().toLowerCase()));
            ctx.set("face",
                    LuaValue.valueOf(direction.name().toLowerCase()));
            // Holds the same string as face, so scripts reading either key get the same value.
            ctx.set("direction",
                    LuaValue.valueOf(direction.name().toLowerCase()));
            ctx.set("sneaking",
                    LuaValue.valueOf(serverPlayer.method_5715()));
            ctx.set("item",
                    LuaValue.valueOf(net.minecraft.class_7923.field_41178
                            .method_10221(serverPlayer.method_5998(hand).method_7909())
                            .toString()));
            ctx.set("itemStack",
                    buildItemStackContext(serverPlayer.method_5998(hand)));
            // Fire the event — allow cancellation.
            // Cancelling prevents the attack from proceeding.
            boolean allow = LuaEventBus.INSTANCE.fireCancellable("block.left_clicked", ctx);
            // Also fire sneak variant if the player is sneaking
            if (allow && serverPlayer.method_5715()) {
                // Only reached when block.left_clicked was not cancelled and the player is
                // sneaking; any cancellation yields field_5814.
                allow = LuaEventBus.INSTANCE.fireCancellable("block.sneak_left_clicked", ctx);
            }
            return allow ? class_1269.field_5811 : class_1269.field_5814;
        });

        // ── Entity hurt (any living entity) ──────────────────────────────

        ServerLivingEntityEvents.ALLOW_DAMAGE.register(
                (entity, source, amount) -> {
                    // entity.hurt context. The same fields are built again for entity.death below,
                    // so a change to one set must be mirrored in the other.
                    LuaTable ctx = EntityEventContext.buildContext(entity);
                    ctx.set("damage", LuaValue.valueOf(amount));
                    ctx.set("source", LuaValue.valueOf(
                            source.method_48792().comp_1242()));

                    // Whether the direct source entity is a projectile
                    net.minecraft.class_1297 direct = source.method_5526();
                    // When direct is null, instanceof is false, so projectile becomes false rather
                    // than an error.
                    ctx.set("projectile", LuaValue.valueOf(
                            direct instanceof net.minecraft.class_1676));

                    // DamageType tag convenience fields
                    ctx.set("isExplosion", LuaValue.valueOf(
                            source.method_48789(net.minecraft.class_8103.field_42249)));
                    ctx.set("isFire", LuaValue.valueOf(
                            source.method_48789(net.minecraft.class_8103.field_42246)));
                    ctx.set("isProjectile", LuaValue.valueOf(
                            source.method_48789(net.minecraft.class_8103.field_42247)));

                    // Direct source entity
                    if (direct != null) {
                        LuaTable directCtx = EntityEventContext.buildContext(direct);
                        // Only the entity entry of the built context is copied, not the whole
                        // table; with no direct source, directSource stays unset.
                        ctx.rawset(LuaValue.valueOf("directSource"),
                                directCtx.rawget(LuaValue.valueOf("entity")));
                    }

                    // Attacker: player context for players, entity context otherwise
                    net.minecraft.class_1297 attacker = source.method_5529();
                    // A class_3222 attacker is stored as its player-context entry. Any other
                    // non-null attacker is stored as its entity entry. With no attacker, the key
                    // is absent, so scripts must handle nil.
                    if (attacker instanceof net.minecraft.class_3222 serverPlayer) {
                        LuaTable playerCtx = PlayerEventContext.buildContext(serverPlayer);
                        ctx.rawset(LuaValue.valueOf("attacker"),
                                playerCtx.rawget(LuaValue.valueOf("player")));
                    } else if (source.method_5529() != null) {
                        LuaTable attackerCtx = EntityEventContext.buildContext(source.method_5529());
                        ctx.rawset(LuaValue.valueOf("attacker"),
                                attackerCtx.rawget(LuaValue.valueOf("entity")));
                    }

                    // entity.hurt fires for all living entities (players and mobs)
                    return LuaEventBus.INSTANCE.fireCancellable("entity.hurt", ctx);
                }
        );

        // ── Entity death (any living entity) ──────────────────────────────

        ServerLivingEntityEvents.ALLOW_DEATH.register(
                (entity, source, amount) -> {
                    // Same context layout as entity.hurt, including directSource and attacker,
                    // under the entity.death event name.
                    LuaTable ctx = EntityEventContext.buildContext(entity);
                    ctx.set("damage", LuaValue.valueOf(amount));
                    ctx.set("source", LuaValue.valueOf(
                            source.method_48792().comp_1242()));

                    // Whether the direct source entity is a projectile
                    net.minecraft.class_1297 direct = source.method_5526();
                    ctx.set("projectile", LuaValue.valueOf(
                            direct instanceof net.minecraft.class_1676));

                    // DamageType tag convenience fields
                    ctx.set("isExplosion", LuaValue.valueOf(
                            source.method_48789(net.minecraft.class_8103.field_42249)));
                    ctx.set("isFire", LuaValue.valueOf(
                            source.method_48789(net.minecraft.class_8103.field_42246)));
                    ctx.set("isProjectile", LuaValue.valueOf(
                            source.method_48789(net.minecraft.class_8103.field_42247)));

                    // Direct source entity
                    if (direct != null) {
                        LuaTable directCtx = EntityEventContext.buildContext(direct);
                        ctx.rawset(LuaValue.valueOf("directSource"),
                                directCtx.rawget(LuaValue.valueOf("entity")));
                    }

                    // Attacker: player context for players, entity context otherwise
                    net.minecraft.class_1297 attacker = source.method_5529();
                    if (attacker instanceof net.minecraft.class_3222 serverPlayer) {
                        LuaTable playerCtx = PlayerEventContext.buildContext(serverPlayer);
                        ctx.rawset(LuaValue.valueOf("attacker"),
                                playerCtx.rawget(LuaValue.valueOf("player")));
                    } else if (source.method_5529() != null) {
                        LuaTable attackerCtx = EntityEventContext.buildContext(source.method_5529());
                        ctx.rawset(LuaValue.valueOf("attacker"),
                                attackerCtx.rawget(LuaValue.valueOf("entity")));
                    }

                    // entity.death fires for all living entities (players and mobs).
                    // Death proceeds unless a Lua handler cancels the event.
                    return LuaEventBus.INSTANCE.fireCancellable("entity.death", ctx);
                }
        );

        // ════════════════════════════════════════════════════════════════════
        //  Level (world) events
        // ════════════════════════════════════════════════════════════════════

        // ── World loaded ──────────────────────────────────────────────────── //

        ServerWorldEvents.LOAD.register((server, world) -> {
            // A fresh table per event holding only the dimension key's identifier text.
            LuaTable ctx = new LuaTable();
            ctx.set("dimension", LuaValue.valueOf(
                    world.method_27983().method_29177().toString()));
            LuaEventBus.INSTANCE.fire("level.loaded", ctx);
        });

        // ── World unloaded ────────────────────────────────────────────────── //

        ServerWorldEvents.UNLOAD.register((server, world) -> {
            // Mirrors level.loaded, with the same single dimension field.
            LuaTable ctx = new LuaTable();
            ctx.set("dimension", LuaValue.valueOf(
                    world.method_27983().method_29177().toString()));
            LuaEventBus.INSTANCE.fire("level.unloaded", ctx);
        });

        // ── Server tick ───────────────────────────────────────────────────── //

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Fires every tick with no context table, after scheduled callbacks run.
            LuaEventBus.INSTANCE.fire("server.tick");
        });

        // ── Server level tick ─────────────────────────────────────────────── //

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Fires once per world per tick, each with its own new table. With three worlds
            // loaded, one tick fires level.tick three times.
            for (net.minecraft.class_3218 w : server.method_3738()) {
                LuaTable ctx = new LuaTable();
                ctx.set("dimension", LuaValue.valueOf(
                        w.method_27983().method_29177().toString()));
                LuaEventBus.INSTANCE.fire("level.tick", ctx);
            }
        });

        // ── Server player tick ───────────────────────────────────────────── //

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Builds a fresh player context for each online player every tick, so the work per
            // tick grows with the player count.
            for (net.minecraft.class_3222 p : server.method_3760().method_14571()) {
                LuaTable ctx = PlayerEventContext.buildContext(p);
                LuaEventBus.INSTANCE.fire("player.tick", ctx);
            }
        });
    }

    /**
     * Packs three doubles into a table with x, y and z keys. It is used for the exact hit position
     * of block right clicks.
     */
    private static LuaTable buildVec3Context(double x, double y, double z) {
        LuaTable t = new LuaTable();
        t.set("x", LuaValue.valueOf(x));
        t.set("y", LuaValue.valueOf(y));
        t.set("z", LuaValue.valueOf(z));
        return t;
    }

    /**
     * Turns an item stack into id, count and empty fields. An empty stack skips the registry
     * lookup and reports minecraft:air with empty true; a non-empty stack reports its item's
     * registry identifier.
     */
    private static LuaTable buildItemStackContext(net.minecraft.class_1799 stack) {
        LuaTable t = new LuaTable();
        String id = stack.method_7960() ? "minecraft:air"
                : net.minecraft.class_7923.field_41178
                        .method_10221(stack.method_7909())
                        .toString();
        t.set("id", LuaValue.valueOf(id));
        t.set("count", LuaValue.valueOf(stack.method_7947()));
        t.set("empty", LuaValue.valueOf(stack.method_7960()));
        return t;
    }
}
