/*
 * Hooks the return of method_7712 on class_1747 and fires block.placed on LuaEventBus, with a
 * context built from the player, the block state and the position. Nothing fires when the result's
 * method_23665 is false or when the context's method_8036 is not a class_3222.
 */
package de.tordavia.atomicoffe.mixin;

import de.tordavia.atomicoffe.event.BlockEventContext;
import de.tordavia.atomicoffe.event.LuaEventBus;

import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1750;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;

import org.luaj.vm2.LuaTable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1747.class)
public class BlockPlaceMixin {

    @Inject(method = "method_7712", at = @At("RETURN"))
    private void atomicoffe$onBlockPlace(class_1750 context, CallbackInfoReturnable<class_1269> cir) {
        if (!cir.getReturnValue().method_23665()) return;

        if (!(context.method_8036() instanceof class_3222 player)) return;

        class_2338 pos = context.method_8037();
        // The state is read back from the world at RETURN, so it is whatever method_7712 left at
        // that position.
        class_2680 state = context.method_8045().method_8320(pos);

        LuaTable ctx = BlockEventContext.buildContext(player, state, pos);
        LuaEventBus.INSTANCE.fire("block.placed", ctx);
    }
}
