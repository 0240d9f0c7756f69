// Stand-in for Minecraft's ClientPlayerEntity: the local player, linked to its player on the integrated server.
package net.minecraft;

public class class_746 extends class_1657 {
    public final class_3222 serverPlayer;

    public class_746(class_3222 serverPlayer) {
        super(serverPlayer.method_73183(), serverPlayer.method_5477().getString());
        this.serverPlayer = serverPlayer;
        method_5814(serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321());
    }

    @Override public void method_7353(class_2561 message, boolean overlay) {
        System.out.println((overlay ? "[client action bar] " : "[client chat] ") + message.getString());
    }
}
