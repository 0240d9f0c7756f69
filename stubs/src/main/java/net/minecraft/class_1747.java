// Stand-in for Minecraft's BlockItem: places its block where the placement context points.
package net.minecraft;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import standin.Mixins;

public class class_1747 extends class_1792 {
    public final class_2248 block;

    public class_1747(class_2248 block, class_1793 settings) {
        super(settings);
        this.block = block;
    }

    /** place: sets the block's default state at the context's position. */
    public class_1269 method_7712(class_1750 context) {
        class_1937 world = context.method_8045();
        class_2338 pos = context.method_8037();
        class_1269 result = class_1269.field_5814;
        if (world.method_8320(pos).method_26204() == class_7923.field_41175.method_63535(class_2960.method_60654("air"))) {
            world.method_8501(pos, block.method_9564());
            result = class_1269.field_5812;
        }
        CallbackInfoReturnable<class_1269> cir = new CallbackInfoReturnable<>("method_7712", true, result);
        Mixins.inject(class_1747.class, "method_7712", "RETURN", cir, context);
        return cir.getReturnValue();
    }
}
