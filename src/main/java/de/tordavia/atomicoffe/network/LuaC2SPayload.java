package de.tordavia.atomicoffe.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Client → Server custom payload for the Atomicoffe Lua message bus.
 *
 * Wire layout: two UTF-8 strings, channel then JSON payload.
 */
public record LuaC2SPayload(String channel, String json) implements class_8710 {

    /**
     * The identifier atomicoffe:lua_c2s must stay distinct from lua_s2c so each direction decodes
     * into its own record type.
     */
    public static final class_8710.class_9154<LuaC2SPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("atomicoffe", "lua_c2s"));

    /**
     * Field order here is the wire order: channel is written and read before json, so both ends
     * must use this same order.
     */
    public static final class_9139<class_2540, LuaC2SPayload> CODEC =
        class_9139.method_56435(
            class_9135.field_48554, LuaC2SPayload::channel,
            class_9135.field_48554, LuaC2SPayload::json,
            LuaC2SPayload::new
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
