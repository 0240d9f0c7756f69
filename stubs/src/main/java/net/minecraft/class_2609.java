// Stand-in for Minecraft's AbstractFurnaceBlockEntity: moves a cooked result into output slot 2.
package net.minecraft;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import standin.Mixins;

public abstract class class_2609 {
    /**
     * craftRecipe: slot 0 is the input, slot 2 the output. As in the game, a smelt returns true early and a
     * failure returns false at the end; RETURN handlers run at both.
     */
    @SuppressWarnings("unchecked")
    public static boolean method_11203(class_5455 registries, class_8786<?> recipe, class_9696 input,
                                       class_2371<class_1799> slots, int maxCount) {
        if (recipe != null && !slots.get(0).method_7960()) {
            class_1799 result = ((class_1860<Object>) recipe.comp_1933()).method_8116(input, registries);
            class_1799 output = slots.get(2);
            boolean crafted = true;
            if (output.method_7960()) {
                slots.set(2, result.copy());
            } else if (output.method_7909() == result.method_7909() && output.count + result.count <= maxCount) {
                output.count += result.count;
            } else {
                crafted = false;
            }
            if (crafted) {
                slots.get(0).count--;
                return returning(true, registries, recipe, input, slots, maxCount);
            }
        }
        return returning(false, registries, recipe, input, slots, maxCount);
    }

    /** The RETURN handlers at one return. */
    private static boolean returning(boolean value, Object... args) {
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("method_11203", false, value);
        Mixins.inject(class_2609.class, "method_11203", "RETURN", cir, args);
        return cir.getReturnValue();
    }
}
