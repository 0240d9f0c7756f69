// Stand-in for Minecraft's AbstractFurnaceBlockEntity: moves a cooked result into output slot 2.
package net.minecraft;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import standin.Mixins;

public abstract class class_2609 {
    /** craftRecipe: slot 0 is the input, slot 2 the output. */
    @SuppressWarnings("unchecked")
    public static boolean method_11203(class_5455 registries, class_8786<?> recipe, class_9696 input,
                                       class_2371<class_1799> slots, int maxCount) {
        boolean crafted = false;
        if (recipe != null && !slots.get(0).method_7960()) {
            class_1799 result = ((class_1860<Object>) recipe.comp_1933()).method_8116(input, registries);
            class_1799 output = slots.get(2);
            if (output.method_7960()) {
                slots.set(2, result.copy());
                crafted = true;
            } else if (output.method_7909() == result.method_7909() && output.count + result.count <= maxCount) {
                output.count += result.count;
                crafted = true;
            }
            if (crafted) slots.get(0).count--;
        }
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("method_11203", false, crafted);
        Mixins.inject(class_2609.class, "method_11203", "TAIL", cir, registries, recipe, input, slots, maxCount);
        return crafted;
    }
}
