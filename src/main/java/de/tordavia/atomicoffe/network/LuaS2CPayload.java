package de.tordavia.atomicoffe.network;

import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * Server → Client custom payload for the Atomicoffe Lua message bus.
 *
 * Wire layout: two UTF-8 strings, channel then JSON payload.
 */
public record LuaS2CPayload(String channel, String json) implements class_8710 {

    /**
     * The identifier atomicoffe:lua_s2c must stay distinct from lua_c2s so each direction decodes
     * into its own record type.
     */
    public static final class_8710.class_9154<LuaS2CPayload> ID =
        new class_8710.class_9154<>(class_2960.method_60655("atomicoffe", "lua_s2c"));

    /**
     * Field order here is the wire order: channel is written and read before json, so both ends
     * must use this same order.
     */
    public static final class_9139<class_2540, LuaS2CPayload> CODEC =
        class_9139.method_56435(
            class_9135.field_48554, LuaS2CPayload::channel,
            class_9135.field_48554, LuaS2CPayload::json,
            LuaS2CPayload::new
        );

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() {
        return ID;
    }
}
