/*
 * Client start-up for the Lua scripting layer: it registers a receiver that passes each
 * server-to-client payload's channel and JSON to `ClientAPI`. It then builds a client runtime on
 * the shared event bus, injects the client APIs and loads the CLIENT-phase scripts into it.
 */
package de.tordavia.atomicoffe.client;

import de.tordavia.atomicoffe.api.ClientAPI;
import de.tordavia.atomicoffe.event.LuaEventBus;
import de.tordavia.atomicoffe.network.LuaS2CPayload;
import de.tordavia.atomicoffe.script.LuaRuntime;
import de.tordavia.atomicoffe.script.ScriptManager;
import de.tordavia.atomicoffe.script.ScriptPhase;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AtomicoffeClient implements ClientModInitializer {

    private static final Logger LOGGER = LoggerFactory.getLogger("atomicoffe/client-init");

    /**
     * Steps 3 and 4 must stay in this order, so that client scripts can use the injected APIs
     * while they load.
     */
    @Override
    public void onInitializeClient() {
        LOGGER.info("[atomicoffe] Initializing client Lua scripts...");

        // 1. Register S2C packet receiver — dispatch incoming server events to client handlers
        ClientPlayNetworking.registerGlobalReceiver(LuaS2CPayload.ID,
                (payload, ctx) -> ClientAPI.handleS2CPacket(payload.channel(), payload.json()));

        // 2. Create client Lua runtime
        LuaRuntime runtime = new LuaRuntime(LuaEventBus.INSTANCE);

        // 3. Inject client-only APIs
        ClientAPI.inject(runtime);

        // 4. Load client scripts
        ScriptManager.INSTANCE.loadPhaseIntoRuntime(ScriptPhase.CLIENT, runtime);
    }
}
