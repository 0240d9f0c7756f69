// Stand-in for Minecraft's ServerPlayerEntity: a connected player on the server.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    public final class_3225 field_13974 = new class_3225();
    public final class_3244 field_13987;
    private final class_2985 advancements = new class_2985();
    final MinecraftServer server;

    public class_3222(MinecraftServer server, class_3218 world, String name) {
        super(world, name);
        this.server = server;
        this.field_13987 = new class_3244(this);
    }

    public void method_14252(int level) { this.field_7520 = level; }

    public void method_14228(int points) {
        this.experienceProgress = (float) points / nextLevelExperience();
    }

    /** giveItemStack: into the inventory as far as it fits. */
    public boolean method_64399(class_1799 stack) {
        String given = stack.toString();
        boolean all = inventory.insert(stack);
        System.out.println("[inventory] " + method_5477() + " got " + given + (all ? "" : " (inventory full)"));
        return all;
    }

    /**
     * Only moves the player and runs the transition; the game also loads chunks and sends packets
     * to the client.
     */
    public boolean method_61275(class_5454 target) {
        this.world = target.world();
        method_5814(target.position().field_1352, target.position().field_1351, target.position().field_1350);
        this.yaw = target.yaw();
        this.pitch = target.pitch();
        target.postTeleportTransition().onTransition(this);
        return true;
    }

    public class_3218 method_51469() { return (class_3218) world; }

    public boolean method_7336(class_1934 gameMode) {
        if (field_13974.gameMode == gameMode) return false;
        field_13974.gameMode = gameMode;
        return true;
    }

    public class_2985 method_14236() { return advancements; }

    public void method_64398(class_2561 message) { method_7353(message, false); }
}
