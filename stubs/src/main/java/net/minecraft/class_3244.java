// Stand-in for Minecraft's ServerPlayNetworkHandler: prints what it sends, and kicks.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3244 {
    public final class_3222 field_14140;
    /** The packets sent to this player, in order. */
    public final List<class_2596<?>> sent = new ArrayList<>();
    /** The reason of the kick, null while connected. */
    public class_2561 disconnectReason;

    class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    public void method_14364(class_2596<?> packet) {
        sent.add(packet);
        System.out.println("[packet -> " + field_14140.method_5477() + "] " + packet);
    }

    /** disconnect: the player leaves on the next server task. */
    public void method_52396(class_2561 reason) {
        disconnectReason = reason;
        System.out.println("[kick] " + field_14140.method_5477() + ": " + reason.getString());
        field_14140.server.execute(() -> field_14140.server.method_3760().remove(field_14140));
    }
}
