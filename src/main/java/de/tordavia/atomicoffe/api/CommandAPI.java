/*
 * Lets Lua scripts add slash commands while the server runs, keeping the name-to-handler map in
 * static state that outlives a single runtime. register stores the handler. When a server is
 * running and the name is not yet in the current command tree, it also queues a literal node on
 * the server and pushes the tree to online players. registerCommandCallback re-adds every stored
 * name whenever the tree is rebuilt. Each node looks up its handler by name when it runs, so
 * replacing or clearing handlers takes effect without touching the tree.
 */
package de.tordavia.atomicoffe.api;

import com.mojang.brigadier.context.CommandContext;

import de.tordavia.atomicoffe.Atomicoffe;
import de.tordavia.atomicoffe.event.PlayerEventContext;
import de.tordavia.atomicoffe.script.LuaRuntime;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaNil;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lua API for registering server-side slash commands at runtime.
 *
 * Whenever the Brigadier command tree is rebuilt, the registration callback
 * registers all current liveCommands again.
 *
 * Usage:
 * command.register("mycommand", function(ctx)
 * ctx.reply("Hello " .. tostring(ctx.player):sub(1));
 * ctx.reply("command name: " .. ctx.commandName)
 * end)
 */
public class CommandAPI {

    private static final Logger LOGGER = LoggerFactory.getLogger("atomicoffe/commands");

    /**
     * The insertion-ordered map re-adds commands to a rebuilt tree in the order their names were
     * first registered. Re-registering a name keeps its place.
     */
    private static final Map<String, LuaFunction> liveCommands = new LinkedHashMap<>();

    /**
     * Holds the names already added to the current Brigadier tree, so a second register call never
     * adds the same node twice. It is reset when the tree is rebuilt.
     */
    private static final Set<String> registeredInBrigadier = new HashSet<>();

    public static void inject(LuaRuntime runtime) {
        LuaTable t = new LuaTable();

        t.set("register", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue name, LuaValue fn) {
                String cmdName = name.checkjstring();
                LuaFunction handler = fn.checkfunction();
                liveCommands.put(cmdName, handler);

                MinecraftServer server = Atomicoffe.currentServer;
                // add returns false for a name already in the tree, so a re-registration only
                // swaps the handler. With no server yet, the name waits in liveCommands for the
                // registration callback.
                if (server != null && registeredInBrigadier.add(cmdName)) {
                    // The tree change is queued with server.execute, so the node may not exist yet
                    // when this Lua call returns.
                    server.execute(() -> {
                        server.method_3734().method_9235().register(
                                class_2170.method_9247(cmdName)
                                        .executes(ctx -> executeLuaCommand(ctx, cmdName))
                        );
                        server.method_3760().method_14571().forEach(
                                player -> server.method_3734().method_9241(player)
                        );
                        LOGGER.info("[commands] Dynamically registered /{}", cmdName);
                    });
                }

                return NIL;
            }
        });

        runtime.setGlobal("command", t);
    }

    public static void registerCommandCallback() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // This callback runs while the tree is being rebuilt, so names recorded for the old
            // tree no longer apply. The loop below refills the set from liveCommands.
            registeredInBrigadier.clear();

            // With no commands the set stays empty, so a later register call adds its node
            // directly.
            if (liveCommands.isEmpty()) return;

            LOGGER.info("[commands] Registering {} Lua command(s) with Brigadier...",
                    liveCommands.size());
            for (String name : liveCommands.keySet()) {
                dispatcher.register(
                        class_2170.method_9247(name)
                                .executes(ctx -> executeLuaCommand(ctx, name))
                );
                registeredInBrigadier.add(name);
                LOGGER.debug("[commands] Registered /{}", name);
            }
        });
    }

    public static void clearLiveCommands() {
        liveCommands.clear();
        // registeredInBrigadier intentionally not cleared here — it is cleared in the CommandRegistrationCallback just before the tree is rebuilt
    }

    /**
     * The handler is fetched on every execution. A node whose name was dropped by
     * clearLiveCommands stays in the tree, but it only replies that it has no handler and returns
     * 0.
     */
    private static int executeLuaCommand(CommandContext<class_2168> ctx, String cmdName) {
        LuaFunction fn = liveCommands.get(cmdName);
        if (fn == null) {
            ctx.getSource().method_9226(
                    () -> class_2561.method_43470("[atomicoffe] Command '/" + cmdName + "' has no handler "
                            + "(was it removed in a reload?)."),
                    false
            );
            return 0;
        }

        class_2168 source = ctx.getSource();
        LuaTable cmdCtx = new LuaTable();

        // Only a player source gets a value, taken from the player entry of the PlayerEventContext
        // table. Any other source gets nil.
        if (source.method_43737() && source.method_9228() instanceof class_3222 player) {
            LuaTable fullCtx = PlayerEventContext.buildContext(player);
            cmdCtx.set("player", fullCtx.get("player"));
        } else {
            cmdCtx.set("player", LuaNil.NIL);
        }

        cmdCtx.set("reply", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue msg) {
                source.method_9226(() -> class_2561.method_43470(msg.checkjstring()), false);
                return NIL;
            }
        });

        cmdCtx.set("commandName", LuaString.valueOf(cmdName));

        // Only a LuaError is caught and echoed to the sender. The command still returns 1 after
        // such an error.
        try {
            fn.call(cmdCtx);
        } catch (LuaError e) {
            LOGGER.error("[commands] Error in Lua handler for /{}: {}", cmdName, e.getMessage());
            source.method_9226(
                    () -> class_2561.method_43470("[atomicoffe] /" + cmdName + " error: " + e.getMessage()),
                    false
            );
        }

        return 1;
    }
}
