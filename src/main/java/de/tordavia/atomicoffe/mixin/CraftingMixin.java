/*
 * Hooks the start of method_7667 on class_1734. For a class_3222 and a non-empty stack, it adds
 * the item's registry id and the stack count to the player context and fires item.crafted on
 * LuaEventBus.
 */
package de.tordavia.atomicoffe.mixin;

import de.tordavia.atomicoffe.event.LuaEventBus;
import de.tordavia.atomicoffe.event.PlayerEventContext;

import net.minecraft.class_1657;
import net.minecraft.class_1734;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fires {@code item.crafted} when a player takes a crafted item from the output slot.
 */
@Mixin(class_1734.class)
public class CraftingMixin {

    /**
     * At HEAD the body has not run yet, so the count read is the stack's value on entry.
     */
    @Inject(method = "method_7667", at = @At("HEAD"))
    private void atomicoffe$onCraft(class_1657 player, class_1799 stack, CallbackInfo ci) {
        if (!(player instanceof class_3222 sp)) return;
        if (stack.method_7960()) return; // empty stack

        LuaTable ctx = PlayerEventContext.buildContext(sp);
        // The item is passed to scripts as the string of its registry key, not as the item object.
        ctx.set("item",  LuaValue.valueOf(class_7923.field_41178.method_10221(stack.method_7909()).toString()));
        ctx.set("count", LuaValue.valueOf(stack.method_7947()));

        LuaEventBus.INSTANCE.fire("item.crafted", ctx);
    }
}
