// Stand-in for Minecraft's ClientPlayerEntity: the local player, linked to its player on the integrated server.
package net.minecraft;

public class class_746 extends class_1657 {
    public final class_3222 serverPlayer;

    public class_746(class_3222 serverPlayer) {
        super(serverPlayer.method_73183(), serverPlayer.method_5477().getString());
        this.serverPlayer = serverPlayer;
    }

    // The client player of an integrated server follows its server player.
    @Override public double method_23317() { return serverPlayer.method_23317(); }

    @Override public double method_23318() { return serverPlayer.method_23318(); }

    @Override public double method_23321() { return serverPlayer.method_23321(); }

    @Override public class_1799 method_6047() { return serverPlayer.method_6047(); }

    @Override public void method_7353(class_2561 message, boolean overlay) {
        System.out.println((overlay ? "[client action bar] " : "[client chat] ") + message.getString());
    }
}
