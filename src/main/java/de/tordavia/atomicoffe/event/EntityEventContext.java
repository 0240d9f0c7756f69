/*
 * Turns one entity into a Lua table under ctx.entity. The type id, the uuid string and a pos table
 * are copied once, when the table is built. The kill and discard entries are closures over the
 * captured entity, so they act on it each time a script calls them.
 */
package de.tordavia.atomicoffe.event;

import net.minecraft.class_1297;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.ZeroArgFunction;

/**
 * Builds the Lua context passed to entity-related event callbacks.
 *
 * <pre>
 *   ctx.entity.type      -- String: entity type registry ID
 *   ctx.entity.uuid      -- String
 *   ctx.entity.pos       -- {x, y, z}
 *   ctx.entity.kill()    -- kill the entity
 *   ctx.entity.discard() -- remove the entity
 * </pre>
 */
public class EntityEventContext {

    private EntityEventContext() {}

    public static LuaTable buildContext(class_1297 entity) {
        LuaTable ctx = new LuaTable();

        LuaTable entityTable = new LuaTable();
        entityTable.set("type", LuaValue.valueOf(
                class_7923.field_41177.method_10221(entity.method_5864()).toString()));
        entityTable.set("uuid", LuaValue.valueOf(entity.method_5845()));

        // Coordinates are copied here once, so pos does not follow the entity if it moves after
        // the table is built.
        LuaTable pos = new LuaTable();
        pos.set("x", LuaValue.valueOf(entity.method_23317()));
        pos.set("y", LuaValue.valueOf(entity.method_23318()));
        pos.set("z", LuaValue.valueOf(entity.method_23321()));
        entityTable.set("pos", pos);

        entityTable.set("kill", new ZeroArgFunction() {
            @Override public LuaValue call() {
                // The entity's world is passed only when it is a class_3218; any other world
                // passes null.
                entity.method_5768(entity.method_73183() instanceof class_3218 sw ? sw : null);
                return LuaValue.NIL;
            }
        });
        // Unlike kill, this call takes no world argument, so no world check is made here.
        entityTable.set("discard", new ZeroArgFunction() {
            @Override public LuaValue call() {
                entity.method_31472();
                return LuaValue.NIL;
            }
        });

        ctx.set("entity", entityTable);
        return ctx;
    }
}
