package de.tordavia.atomicoffe.mixin;

import de.tordavia.atomicoffe.event.LuaEventBus;
import de.tordavia.atomicoffe.event.PlayerEventContext;

import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2344;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Fires {@code block.farmland_trampled} before farmland is trampled by an entity.
 *
 * Redirects the method_10125 call (the turn to dirt) in method_9554:
 *   (World, BlockState, BlockPos, Entity, double)V
 * so the event fires only when the game tramples. Preventing the event cancels the trampling, and
 * the rest of the landing, fall damage included, still runs.
 */
@Mixin(class_2344.class)
public class FarmlandTrampleMixin {

    @Redirect(method = "method_9554", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_2344;method_10125("
            + "Lnet/minecraft/class_1297;Lnet/minecraft/class_2680;Lnet/minecraft/class_1937;Lnet/minecraft/class_2338;)V"))
    private void atomicoffe$onFarmlandTrampled(class_1297 entity, class_2680 state,
                                               class_1937 world, class_2338 pos) {
        // Only class_3218 worlds fire the event. In other worlds trampling proceeds without it.
        if (!(world instanceof class_3218)) { class_2344.method_10125(entity, state, world, pos); return; }

        LuaTable ctx = new LuaTable();

        // The context is built by hand. block.id is the block's registry id, and block.pos holds
        // the integer x, y and z.
        LuaTable blockTable = new LuaTable();
        blockTable.set("id", LuaValue.valueOf(class_7923.field_41175.method_10221(state.method_26204()).toString()));
        LuaTable posTable = new LuaTable();
        posTable.set("x", LuaValue.valueOf(pos.method_10263()));
        posTable.set("y", LuaValue.valueOf(pos.method_10264()));
        posTable.set("z", LuaValue.valueOf(pos.method_10260()));
        blockTable.set("pos", posTable);
        ctx.set("block", blockTable);

        // entityType is always set. "player" is added only when the entity is a class_3222.
        ctx.set("entityType", LuaValue.valueOf(class_7923.field_41177.method_10221(entity.method_5864()).toString()));

        if (entity instanceof class_3222 sp) {
            // Only the "player" entry is taken from the player context, so block and entityType
            // stay at the top level.
            ctx.set("player", PlayerEventContext.buildContext(sp).get("player"));
        }

        // Returning false skips only the turn to dirt.
        boolean allowed = LuaEventBus.INSTANCE.fireCancellable("block.farmland_trampled", ctx);
        if (allowed) class_2344.method_10125(entity, state, world, pos);
    }
}
