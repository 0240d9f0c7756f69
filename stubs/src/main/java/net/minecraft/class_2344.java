// Stand-in for Minecraft's FarmlandBlock: turns to dirt when an entity lands on it.
package net.minecraft;

import java.util.Random;

import standin.Mixins;

public class class_2344 extends class_2248 {
    private static final Random RANDOM = new Random();

    public class_2344(class_2251 settings) {
        super(settings);
    }

    /**
     * onLandedUpon: a living entity tramples the farmland into dirt by chance, surely after a fall of 1.5 blocks or
     * more and never after one of half a block or less; then the landing is handled as on any block.
     */
    public void method_9554(class_1937 world, class_2680 state, class_2338 pos, class_1297 entity, double fallDistance) {
        if (world instanceof class_3218 && entity instanceof class_1309 && RANDOM.nextFloat() < fallDistance - 0.5) {
            Mixins.redirect(class_2344.class, "method_9554",
                    "Lnet/minecraft/class_2344;method_10125(Lnet/minecraft/class_1297;Lnet/minecraft/class_2680;Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;)V",
                    () -> method_10125(entity, state, world, pos), entity, state, world, pos);
        }
        super.method_9554(world, state, pos, entity, fallDistance);
    }

    /** setToDirt. */
    public static void method_10125(class_1297 entity, class_2680 state, class_1937 world, class_2338 pos) {
        world.method_8501(pos, class_7923.field_41175.method_63535(class_2960.method_60654("dirt")).method_9564());
    }
}
