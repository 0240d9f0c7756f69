// Stand-in for Minecraft's CraftingResultSlot: the output slot of a crafting grid.
package net.minecraft;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import standin.Mixins;

public class class_1734 {
    /** onTakeItem: the player takes the crafted stack out of the slot. */
    public void method_7667(class_1657 player, class_1799 stack) {
        Mixins.inject(class_1734.class, "method_7667", "HEAD", new CallbackInfo("method_7667", false), player, stack);
        System.out.println("[craft] " + player.method_5477() + " took " + stack);
    }
}
