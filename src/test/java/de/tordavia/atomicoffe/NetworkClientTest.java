/*
 * Boots with client scripts enabled, joins the local player and a second player Bob, and checks
 * Lua payloads in both directions, the HUD and keybind parts of the client global, and
 * LuaJsonCodec's conversion rules. The client script binds keys and receive handlers. The server
 * script greets each joining player and answers demo:ping with a pong to the sender, a broadcast,
 * and a send to a uuid that matches no player. The tests rely on the shared boot output and on the
 * keybinding list built once at boot.
 */
package de.tordavia.atomicoffe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.tordavia.atomicoffe.network.LuaC2SPayload;
import de.tordavia.atomicoffe.network.LuaJsonCodec;
import de.tordavia.atomicoffe.network.LuaS2CPayload;

import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.jse.JsePlatform;
import org.lwjgl.glfw.GLFW;

import standin.Host;

/** Jobs 24 and 25: script payloads between server and client, and the client start with the `client` global. */
class NetworkClientTest {

    static String bootOut;
    /**
     * The player the client side plays as; Bob has no client, so sends to him are logged as
     * undeliverable.
     */
    static class_3222 local;

    @BeforeAll
    static void boot() throws Exception {
        bootOut = TestHost.output(() -> {
            TestHost.boot(true, Map.of(
                    "client_scripts/main.lua", """
                            print("globals " .. type(client) .. " " .. type(schedule) .. " " .. type(data)
                                .. " " .. type(network) .. ", player " .. tostring(client.getPlayer()))
                            client.onHudRender(function(ctx)
                              ctx.drawRect(10, 10, 100, 20, 0x112233)
                              ctx.drawText(ctx.screenWidth .. "x" .. ctx.screenHeight .. " t=" .. ctx.tickDelta, 2, 3)
                              ctx.drawTextCentered("mid", 200, 5, 0x00FF00)
                              ctx.drawOverlay(0x40000000)
                            end)
                            client.registerKeybind("greet", "G", function()
                              client.sendMessage("hi " .. client.getPlayer().name)
                              client.network.sendToServer("demo:ping", {n = 2})
                            end)
                            client.registerKeybind("bad", "NOPE", function() end)
                            client.registerKeybind("swap", "k", function() print("old swap") end)
                            client.registerKeybind("swap", "L", function() print("new swap") end)
                            client.network.onReceiveFromServer("demo:pong", function(d)
                              print("pong " .. tostring(d.ok) .. " n=" .. tostring(d.n))
                            end)
                            client.network.onReceiveFromServer("demo:all", function(d) print("all " .. d.msg) end)
                            client.network.onReceiveFromServer("demo:welcome", function(d) print("welcome " .. d.text) end)
                            """,
                    "server_scripts/main.lua", """
                            onEvent("player.joined", function(e)
                              network.sendToPlayer(e.player, "demo:welcome", {text = "hi " .. e.player.name})
                            end)
                            network.onReceive("demo:ping", function(player, d)
                              print("ping from " .. player.name .. " n=" .. tostring(d.n))
                              network.sendToPlayer(player, "demo:pong", {ok = true, n = d.n})
                              network.sendToAll("demo:all", {msg = "to all"})
                              network.sendToPlayer({uuid = "00000000-0000-0000-0000-000000000000"}, "demo:pong", {})
                            end)
                            """));
            local = Host.join("Player");
            Host.join("Bob");
        });
    }

    @Test
    void serverNetworkReceivesFromAndSendsToClients() throws Exception {
        assertTrue(bootOut.contains("welcome hi Player"), bootOut);
        // Sends raw JSON with n=1 from the client; the server handler and the client replies all
        // run within this call, so one capture holds every line.
        String out = TestHost.output(() -> ClientPlayNetworking.send(new LuaC2SPayload("demo:ping", "{\"n\":1}")));
        assertTrue(out.contains("ping from Player n=1"), out);
        assertTrue(out.contains("pong true n=1"), out);
        assertTrue(out.contains("all to all"), out);
        // The broadcast also targets Bob, who has no client, and the send to the unknown uuid only
        // logs "player not found".
        assertTrue(out.contains("[net -> Bob] atomicoffe:lua_s2c: no client connected"), out);
        assertTrue(out.contains("network.sendToPlayer: player not found"), out);
    }

    @Test
    void clientStartRunsClientScriptsWithHudKeysAndNetwork() throws Exception {
        // While client scripts start, client, schedule and data are tables but network is nil, and
        // getPlayer returns nil because no player has joined yet.
        assertTrue(bootOut.contains("globals table table table nil, player nil"), bootOut);
        // Job 10 on the client: PackManagerMixin adds the scripts pack, so ServerDataPackMixin adds nothing.
        assertTrue(bootOut.contains("[client] resource packs: vanilla, atomicoffe_scripts"), bootOut);
        assertEquals(java.util.List.of("vanilla", "atomicoffe_scripts"), Host.server.method_3836().method_29210());
        // "hud" renders one frame: drawRect's width and height become the end corner 110,30,
        // colours without alpha print with 00 as the top byte, and drawOverlay fills the whole
        // 427x240 screen.
        String hud = TestHost.output(() -> Host.console("hud"));
        assertTrue(hud.contains("[hud] fill 10,10 -> 110,30 color 00112233"), hud);
        assertTrue(hud.contains("[hud] text \"427x240 t=1\" at 2,3 color FFFFFFFF"), hud);
        assertTrue(hud.contains("[hud] centered text \"mid\" at 200,5 color 0000FF00"), hud);
        assertTrue(hud.contains("[hud] fill 0,0 -> 427,240 color 40000000"), hud);

        // Two G presses followed by a tick give two greetings, and the ping with n=2 makes a round
        // trip through the server.
        String keys = TestHost.output(() -> {
            Host.console("key G");
            Host.console("key G");
            Host.tick();
        });
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of matches, here 2.
        assertEquals(2, keys.split("\\[client chat] hi Player", -1).length - 1, keys);
        assertTrue(keys.contains("ping from Player n=2"), keys);
        assertTrue(keys.contains("pong true n=2"), keys);
    }

    @Test
    void unknownKeyBindsNothingAndRebindKeepsOneBindingWithTheNewCallback() throws Exception {
        // NOPE is looked up as a GLFW_KEY_ field, is not found, and registers no binding, so only
        // greet and swap are listed.
        assertTrue(bootOut.contains("unknown key 'NOPE' (tried GLFW field 'GLFW_KEY_NOPE')"), bootOut);
        assertEquals("[key.greet, key.swap]", class_310.method_1551().keyBindings.toString());
        class_304 swap = class_310.method_1551().keyBindings.get(1);
        // Registering swap a second time reuses the first binding, which keeps key K although L
        // was requested, while its callback is replaced by the new one.
        assertEquals(GLFW.GLFW_KEY_K, swap.code);

        String k = TestHost.output(() -> {
            Host.console("key K");
            Host.tick();
        });
        assertTrue(k.contains("new swap") && !k.contains("old swap"), k);
        String l = TestHost.output(() -> {
            Host.console("key L");
            Host.tick();
        });
        assertFalse(l.contains("swap"), l);
    }

    @Test
    void payloadsOnChannelsWithoutHandlersAreDropped() throws Exception {
        String out = TestHost.output(() -> {
            ClientPlayNetworking.send(new LuaC2SPayload("demo:nobody", "{\"n\":1}"));
            ServerPlayNetworking.send(local, new LuaS2CPayload("demo:nobody", "{\"ok\":true}"));
        });
        // Neither side has a handler for demo:nobody, so neither direction prints anything.
        assertEquals("", out);
    }

    @Test
    void jsonCodecRules() {
        var lua = JsePlatform.standardGlobals();
        // A table with keys 1..n and no holes encodes as an array, while an empty table encodes as
        // an object.
        assertEquals("[1,2,3]", LuaJsonCodec.encode((LuaTable) lua.load("return {1, 2, 3}").call()));
        assertEquals("{\"a\":1,\"b\":{}}", LuaJsonCodec.encode((LuaTable) lua.load("return {a = 1, b = {}}").call()));
        // a border of 8 with a hole at 2: the whole table becomes an object
        assertEquals("{\"1\":1,\"3\":3,\"4\":4,\"5\":5,\"6\":6,\"7\":7,\"8\":8}",
                LuaJsonCodec.encode((LuaTable) lua.load("return {1, nil, 3, 4, 5, 6, 7, 8}").call()));
        // Whole numbers print without a decimal point, and a string that looks numeric keeps its
        // quotes.
        assertEquals("[3,2.5,\"007\"]", LuaJsonCodec.encode((LuaTable) lua.load("return {3, 2.5, '007'}").call()));

        // 2.0 decodes to a Lua int, 2.5 stays a double, 3e10 exceeds the int range and is not an
        // int, and JSON arrays become 1-based tables.
        LuaTable decoded = LuaJsonCodec.decode("{\"i\":2.0,\"f\":2.5,\"big\":3e10,\"list\":[\"x\",\"y\"]}");
        assertTrue(decoded.get("i").isint());
        assertEquals(2.5, decoded.get("f").todouble());
        assertFalse(decoded.get("big").isint());
        assertEquals("y", decoded.get("list").get(2).tojstring());
        // Malformed JSON and a non-object top-level value both decode to an empty table.
        assertTrue(LuaJsonCodec.decode("{bad").next(LuaValue.NIL).arg1().isnil());
        assertTrue(LuaJsonCodec.decode("42").next(LuaValue.NIL).arg1().isnil());
    }
}
