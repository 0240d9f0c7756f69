// Stand-in for Minecraft's ServerCommandSource: who runs a command, with which permissions.
package net.minecraft;

import java.util.function.Supplier;

public class class_2168 {
    private final class_1297 entity;
    private final class_12094 permissions;

    public class_2168(class_1297 entity, class_12094 permissions) {
        this.entity = entity;
        this.permissions = permissions;
    }

    /**
     * The broadcastToOps flag is ignored here, while Minecraft also relays the feedback to
     * operators when it is true.
     */
    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        if (entity instanceof class_3222 player) player.method_64398(feedback.get());
        else System.out.println(feedback.get().getString());
    }

    public void method_9213(class_2561 message) {
        if (entity instanceof class_3222 player) player.method_64398(class_2561.method_43470("[error] " + message.getString()));
        else System.out.println("[error] " + message.getString());
    }

    public boolean method_43737() { return entity instanceof class_3222; }

    public class_1297 method_9228() { return entity; }

    public class_12094 method_75037() { return permissions; }
}
