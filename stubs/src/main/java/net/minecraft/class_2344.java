// Stand-in for Minecraft's FarmlandBlock: turns to dirt when an entity lands on it.
package net.minecraft;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import standin.Mixins;

public class class_2344 extends class_2248 {

    public class_2344(class_2251 settings) {
        super(settings);
    }

    /** onLandedUpon: tramples the farmland into dirt after a fall of more than half a block. */
    public void method_9554(class_1937 world, class_2680 state, class_2338 pos, class_1297 entity, double fallDistance) {
        CallbackInfo ci = new CallbackInfo("method_9554", true);
        Mixins.inject(class_2344.class, "method_9554", "HEAD", ci, world, state, pos, entity, fallDistance);
        if (ci.isCancelled()) return;
        if (world instanceof class_3218 && fallDistance > 0.5) {
            world.method_8501(pos, class_7923.field_41175.method_63535(class_2960.method_60654("dirt")).method_9564());
        }
    }
}
