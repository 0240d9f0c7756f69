package de.tordavia.atomicoffe.event;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;

/**
 * Builds the Lua context table passed to block-related event callbacks.
 *
 * <pre>
 *   ctx.block.id          -- String: block registry ID
 *   ctx.block.pos.{x,y,z} -- numbers: block position
 *   ctx.player.*          -- full player table (nil when no player is given)
 * </pre>
 */
public class BlockEventContext {

    private BlockEventContext() {}

    /**
     * player may be null, and then ctx.player is left unset (nil in Lua). blockState and pos are
     * always read.
     */
    public static LuaTable buildContext(
            class_3222 player,
            class_2680 blockState,
            class_2338 pos) {

        LuaTable ctx = new LuaTable();

        // ── Block sub-table ───────────────────────────────────────────
        LuaTable blockTable = new LuaTable();
        // The id is the block's registry key as a namespaced string.
        String blockId = class_7923.field_41175.method_10221(blockState.method_26204()).toString();
        blockTable.set("id", LuaValue.valueOf(blockId));

        LuaTable posTable = new LuaTable();
        posTable.set("x", LuaValue.valueOf(pos.method_10263()));
        posTable.set("y", LuaValue.valueOf(pos.method_10264()));
        posTable.set("z", LuaValue.valueOf(pos.method_10260()));
        blockTable.set("pos", posTable);

        ctx.set("block", blockTable);

        // ── Player sub-table (delegate to PlayerEventContext) ─────────
        if (player != null) {
            // Reuses the player builder and lifts its inner "player" table, so ctx.player has the
            // same shape as in player events rather than ctx.player.player.
            LuaTable playerCtx = PlayerEventContext.buildContext(player);
            ctx.set("player", playerCtx.get("player"));
        }

        return ctx;
    }
}
