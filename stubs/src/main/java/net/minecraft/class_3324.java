// Stand-in for Minecraft's PlayerManager: the online players; joins and leaves fire Fabric's connection events.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    public List<class_3222> method_14571() { return players; }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 p : players) if (p.method_5845().equals(uuid.toString())) return p;
        return null;
    }

    public class_3222 method_14566(String name) {
        for (class_3222 p : players) if (p.method_5477().getString().equalsIgnoreCase(name)) return p;
        return null;
    }

    public int method_14574() { return players.size(); }

    public void method_43514(class_2561 message, boolean overlay) {
        System.out.println("[broadcast] " + message.getString());
        for (class_3222 p : List.copyOf(players)) p.method_7353(message, overlay);
    }

    /** A player connects: spawned in the overworld, listed, the local client's player made (local), JOIN fired, the command tree sent. */
    public class_3222 onPlayerConnect(String name, boolean local) {
        class_3218 world = server.method_30002();
        class_3222 player = new class_3222(server, world, name);
        player.method_5814(0.5, 64.0, 0.5);
        players.add(player);
        world.method_8649(player);
        System.out.println("[server] " + name + " joined the game");
        if (local) class_310.method_1551().field_1724 = new class_746(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, null, server);
        server.method_3734().method_9241(player);
        return player;
    }

    /** A player leaves: DISCONNECT fired, then unlisted and taken out of its world. */
    public void remove(class_3222 player) {
        if (!players.contains(player)) return;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, server);
        players.remove(player);
        player.method_51469().entities.remove(player);
        System.out.println("[server] " + player.method_5477() + " left the game");
    }
}
