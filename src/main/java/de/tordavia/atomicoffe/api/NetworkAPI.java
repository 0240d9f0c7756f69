package de.tordavia.atomicoffe.api;

import de.tordavia.atomicoffe.Atomicoffe;
import de.tordavia.atomicoffe.event.PlayerEventContext;
import de.tordavia.atomicoffe.network.LuaC2SPayload;
import de.tordavia.atomicoffe.network.LuaJsonCodec;
import de.tordavia.atomicoffe.network.LuaS2CPayload;
import de.tordavia.atomicoffe.script.LuaRuntime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.ThreeArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lua network API for low-level server stuff
 *
 * <h3>Lua side</h3>
 * <pre>{@code
 * -- Send a message to a specific player (player table from PlayerEventContext)
 * network.sendToPlayer(player, "mymod:hello", { message = "Hello from server!" })
 *
 * -- Send to all connected players
 * network.sendToAll("mymod:hello", { message = "Server restarting soon!" })
 *
 * -- Receive packets the client sends to the server on this channel
 * network.onReceive("mymod:response", function(player, data)
 *     -- player is the same type as PlayerEventContext.player
 *     -- data.count, data.label, etc. are decoded from client JSON
 * end)
 * }</pre>
 *
 * <h3>Wire format</h3>
 * <p>Payloads are Lua tables encoded as JSON on the wire.
 */
public class NetworkAPI {
    private static final Logger LOGGER = LoggerFactory.getLogger("atomicoffe/network");

    /** channel -> ordered list of Lua handler functions for C2S packets */
    private static final Map<String, List<LuaFunction>> c2sListeners = new HashMap<>();

    private NetworkAPI() {
    }

    /**
     * Register Fabric payload types and the server-side C2S receiver.
     */
    public static void registerPayloadTypes() {
        // Both directions share one payload type each, and every script channel is multiplexed
        // through the channel field.
        PayloadTypeRegistry.playS2C().register(LuaS2CPayload.ID, LuaS2CPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(LuaC2SPayload.ID, LuaC2SPayload.CODEC);

        ServerPlayNetworking.registerGlobalReceiver(LuaC2SPayload.ID, (payload, ctx) -> {
            String channel = payload.channel();
            // The JSON is decoded before the handler lookup, so packets on channels with no
            // handlers are still parsed and then dropped silently.
            LuaTable data = LuaJsonCodec.decode(payload.json());
            List<LuaFunction> handlers = c2sListeners.get(channel);
            if (handlers == null || handlers.isEmpty()) return;

            // The player value has the same shape scripts get from PlayerEventContext. checktable
            // raises if the context has no player table.
            LuaTable playerCtx = PlayerEventContext.buildContext(ctx.player());
            LuaValue playerVal = playerCtx.get("player").checktable();

            // Handlers run in registration order, and an error in one does not stop the rest. All
            // of them share one data table, so a change made by one is seen by later ones.
            for (LuaFunction fn : handlers) {
                try {
                    fn.call(playerVal, data);
                } catch (Exception e) {
                    LOGGER.error("[Lua] network.onReceive('{}') error: {}", channel, e.getMessage(), e);
                }
            }
        });
    }

    /** Clear all C2S listeners. */
    public static void clearListeners() {
        // Only the Lua handlers are removed. Payload types and the global receiver stay
        // registered.
        c2sListeners.clear();
    }

    // -----------------------------------------------------------------------
    // Lua injection
    // -----------------------------------------------------------------------

    public static void inject(LuaRuntime runtime) {
        LuaTable net = new LuaTable();

        // network.sendToPlayer(playerTable, channel, dataTable)
        net.set("sendToPlayer", new ThreeArgFunction() {
            @Override
            public LuaValue call(LuaValue playerVal, LuaValue channelVal, LuaValue dataVal) {
                if (!(playerVal instanceof LuaTable playerTable)) {
                    LOGGER.warn("[Lua] network.sendToPlayer: first argument must be a player table");
                    return NIL;
                }
                // The player is identified by its "uuid" field. resolvePlayer falls back to a name
                // lookup for text that does not parse as a UUID.
                String uuidStr = playerTable.get("uuid").tojstring();
                String channel = channelVal.checkjstring();
                // Non-table data is sent as an empty JSON object.
                LuaTable data = dataVal.istable() ? (LuaTable) dataVal : new LuaTable();
                String json = LuaJsonCodec.encode(data);

                class_3222 player = resolvePlayer(uuidStr);
                if (player == null) {
                    LOGGER.warn("[Lua] network.sendToPlayer: player not found (uuid={})", uuidStr);
                    return NIL;
                }
                ServerPlayNetworking.send(player, new LuaS2CPayload(channel, json));
                return NIL;
            }
        });

        // network.sendToAll(channel, dataTable)
        net.set("sendToAll", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue channelVal, LuaValue dataVal) {
                String channel = channelVal.checkjstring();
                LuaTable data = dataVal.istable() ? (LuaTable) dataVal : new LuaTable();
                String json = LuaJsonCodec.encode(data);
                MinecraftServer srv = Atomicoffe.currentServer;
                // With no running server, nothing is sent and no warning is logged.
                if (srv == null) return NIL;
                
                srv.method_3760().method_14571().forEach(p ->
                        ServerPlayNetworking.send(p, new LuaS2CPayload(channel, json)));
                return NIL;
            }
        });

        // network.onReceive(channel, fn(player, data))
        net.set("onReceive", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue channelVal, LuaValue fnVal) {
                // A non-function handler only warns. A non-string channel raises a Lua error
                // instead.
                if (!fnVal.isfunction()) {
                    LOGGER.warn("[Lua] network.onReceive: second argument must be a function");
                    return NIL;
                }
                String channel = channelVal.checkjstring();
                // Several handlers may share a channel, and they are kept in registration order.
                c2sListeners.computeIfAbsent(channel, k -> new ArrayList<>())
                            .add(fnVal.checkfunction());
                return NIL;
            }
        });

        runtime.setGlobal("network", net);
    }

    /**
     * Returns null when there is no server or the lookup finds no player. sendToPlayer checks for
     * this and warns.
     */
    private static class_3222 resolvePlayer(String uuid) {
        MinecraftServer srv = Atomicoffe.currentServer;
        if (srv == null) return null;
        // Try UUID first, then name
        try {
            UUID id = UUID.fromString(uuid);
            return srv.method_3760().method_14602(id);
        } catch (IllegalArgumentException ignored) {
            return srv.method_3760().method_14566(uuid);
        }
    }
}
