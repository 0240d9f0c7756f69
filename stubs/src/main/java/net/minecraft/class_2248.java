// Stand-in for Minecraft's Block: settings and a default state.
package net.minecraft;

public class class_2248 extends class_4970 {
    private final class_2680 defaultState;

    public class_2248(class_2251 settings) {
        super(settings);
        this.defaultState = new class_2680(this, java.util.Map.of());
    }

    public class_2680 method_9564() { return defaultState; }

    /** dropStacks: the stand-in has no item entities, so it reports the drop. */
    public static void method_9610(class_2680 state, class_1936 world, class_2338 pos, class_2586 blockEntity) {
        System.out.println("[world] drops of " + state + " at " + pos);
    }

    /** onLandedUpon: a living entity takes fall damage for each block fallen past the first three. */
    public void method_9554(class_1937 world, class_2680 state, class_2338 pos, class_1297 entity, double fallDistance) {
        float damage = (float) Math.ceil(fallDistance - 3);
        if (entity instanceof class_1309 living && damage > 0) standin.Host.hurt(living, new class_1282(new class_8110("fall"), null, null), damage);
    }

    @Override public String toString() { return String.valueOf(class_7923.field_41175.method_10221(this)); }
}
