// Stand-in for Minecraft's Entity: a type, a uuid, a world and a position.
package net.minecraft;

import java.util.UUID;

public class class_1297 {
    private final class_1299<?> type;
    protected UUID uuid = UUID.randomUUID();
    class_1937 world;
    double x;
    double y;
    double z;
    float yaw;
    float pitch;
    /** Set by the host while the entity sneaks. */
    public boolean sneaking;
    /** Why the entity left its world ("killed", "discarded"), null while it is in it. */
    public String removed;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
    }

    public class_1299<?> method_5864() { return type; }

    public String method_5845() { return uuid.toString(); }

    public double method_23317() { return x; }

    public double method_23318() { return y; }

    public double method_23321() { return z; }

    /** kill: the entity is removed from its world as killed. */
    public void method_5768(class_3218 world) { remove("killed"); }

    /** discard: the entity is removed from its world without dying. */
    public void method_31472() { remove("discarded"); }

    void remove(String reason) {
        removed = reason;
        if (world instanceof class_3218 sw) sw.entities.remove(this);
        System.out.println("[world] " + method_5477() + " " + reason);
    }

    public class_1937 method_73183() { return world; }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public class_2561 method_5477() {
        return class_2561.method_43470(String.valueOf(class_7923.field_41177.method_10221(type)));
    }

    public boolean method_5715() { return sneaking; }

    public float method_36454() { return yaw; }

    public float method_36455() { return pitch; }
}
