package de.tordavia.atomicoffe.mixin;

import de.tordavia.atomicoffe.event.LuaEventBus;

import net.minecraft.class_1799;
import net.minecraft.class_2371;
import net.minecraft.class_2609;
import net.minecraft.class_5455;
import net.minecraft.class_7923;
import net.minecraft.class_8786;
import net.minecraft.class_9696;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Fires {@code item.smelted} after a furnace completes one smelting operation.
 *
 * Injects at RETURN of the static method method_11203, fires only when it returns true, and reads
 * the output slot (slot 2) to get the smelted item type and the current output count.
 */
@Mixin(class_2609.class)
public class FurnaceSmeltMixin {

    /**
     * A RETURN injection into a static method must itself be static. It sees the slots after the
     * body has run; a false return value means nothing was smelted.
     */
    @Inject(method = "method_11203", at = @At("RETURN"))
    private static void atomicoffe$onSmelt(class_5455 registryManager,
                                           class_8786<?> recipe,
                                           class_9696 recipeHandler,
                                           class_2371<class_1799> slots,
                                           int maxCount,
                                           CallbackInfoReturnable<Boolean> cir) {
        if (recipe == null || !cir.getReturnValue()) return;
        // Guards the get(2) below. Lists with fewer than three entries have no slot index 2.
        if (slots.size() <= 2) return;
        class_1799 output = slots.get(2);
        // An empty output fires nothing. The count is the whole slot: if 4 items were already
        // there, one more smelt reports 5.
        if (output.method_7960()) return;

        LuaTable ctx = new LuaTable();
        ctx.set("item",  LuaValue.valueOf(class_7923.field_41178.method_10221(output.method_7909()).toString()));
        ctx.set("count", LuaValue.valueOf(output.method_7947()));

        LuaEventBus.INSTANCE.fire("item.smelted", ctx);
    }
}
