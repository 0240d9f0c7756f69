/*
 * Exposes a Lua global table `world` that lets scripts read and change a Minecraft server world:
 * placing and querying blocks, spawning entities, particles and sounds, explosions, region fills,
 * time and weather. `buildTable` makes one set of functions bound to a world supplier, and
 * `inject` uses it once for the overworld and again for each `inDimension` call. Every function
 * asks its supplier for the world at call time, not when the table is built. So a table made
 * before the server starts begins working once `Atomicoffe.currentServer` is set. When no world is
 * found, calls do nothing and return nil, 0 or false.
 */
package de.tordavia.atomicoffe.api;

import de.tordavia.atomicoffe.Atomicoffe;
import de.tordavia.atomicoffe.script.LuaRuntime;

import java.util.function.Supplier;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_2398;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3414;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

import org.luaj.vm2.LuaBoolean;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaInteger;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.ThreeArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;

public class WorldAPI {

    public static void inject(LuaRuntime runtime) {
        LuaTable world = buildTable(WorldAPI::getOverworld);

        // Only the top-level `world` table gets `getDimensions` and `inDimension`, because
        // `buildTable` does not add them. Builds a 1-based Lua list of every server world's
        // dimension id, or an empty table when no server is running.
        world.set("getDimensions", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                MinecraftServer srv = Atomicoffe.currentServer;
                if (srv == null) return new LuaTable();
                LuaTable list = new LuaTable();
                int i = 1;
                for (class_3218 w : srv.method_3738()) {
                    list.set(i++, LuaValue.valueOf(w.method_27983().method_29177().toString()));
                }
                return list;
            }
        });

        world.set("inDimension", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue dimId) {
                // The id must match the full namespaced string exactly (for example
                // "minecraft:the_nether"), since it is compared with the key's `toString`. A bare
                // "the_nether" never matches, and that table's calls then act as if no world
                // exists.
                String id = dimId.checkjstring();
                // The lookup runs again on every call of the returned table's functions, so it
                // follows server restarts and dimensions that appear later.
                Supplier<class_3218> worldFn = () -> {
                    MinecraftServer srv = Atomicoffe.currentServer;
                    if (srv == null) return null;
                    for (class_3218 w : srv.method_3738()) {
                        if (w.method_27983().method_29177().toString().equals(id)) return w;
                    }
                    return null;
                };
                return buildTable(worldFn);
            }
        });

        runtime.setGlobal("world", world);
    }

    private static LuaTable buildTable(Supplier<class_3218> worldFn) {
        LuaTable world = new LuaTable();
        
        world.set("setBlock", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                class_3218 sw = worldFn.get();
                if (sw == null) return NIL;
                // `checkint` raises a Lua error for a missing or non-numeric argument, so the
                // script call fails before any block is touched.
                int x = args.checkint(1);
                int y = args.checkint(2);
                int z = args.checkint(3);
                String id = args.checkjstring(4);
                // Places the block's default state; an unknown id raises a Lua error through
                // `resolveBlock`.
                class_2248 block = resolveBlock("world.setBlock", id);
                sw.method_8501(new class_2338(x, y, z), block.method_9564());
                return NIL;
            }
        });

        world.set("getBlock", new ThreeArgFunction() {
            @Override
            public LuaValue call(LuaValue x, LuaValue y, LuaValue z) {
                class_3218 sw = worldFn.get();
                if (sw == null) return NIL;
                class_2338 pos = new class_2338(x.checkint(), y.checkint(), z.checkint());
                // Maps the block at the position back to its registry id string, the same form
                // `setBlock` accepts.
                class_2960 id = class_7923.field_41175.method_10221(sw.method_8320(pos).method_26204());
                return LuaValue.valueOf(id.toString());
            }
        });

        world.set("spawnEntity", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                class_3218 sw = worldFn.get();
                if (sw == null) return NIL;
                class_2960 entityId = class_2960.method_60654(args.checkjstring(1));
                double x = args.checkdouble(2);
                double y = args.checkdouble(3);
                double z = args.checkdouble(4);

                // An unknown id raises a Lua error rather than spawning the registry's default type.
                if (!class_7923.field_41177.method_10250(entityId)) {
                    throw new LuaError("world.spawnEntity: unknown entity '" + entityId + "'");
                }
                class_1299<?> type = class_7923.field_41177.method_63535(entityId);
                // Creation can return null for a type that can't be built this way. The spawn is
                // then skipped silently, without an error.
                class_1297 entity = type.method_5883(sw, class_3730.field_16462);
                if (entity != null) {
                    // The position is set before the entity is added, so it enters the world at
                    // the requested coordinates.
                    entity.method_5814(x, y, z);
                    sw.method_8649(entity);
                }
                return NIL;
            }
        });

        world.set("spawnParticle", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                class_3218 sw = worldFn.get();
                if (sw == null) return NIL;
                String particleId = args.checkjstring(1);
                double x = args.checkdouble(2);
                double y = args.checkdouble(3);
                double z = args.checkdouble(4);
                // Count defaults to 1. The particles are emitted with zero spread offsets and zero
                // speed.
                int count = args.optint(5, 1);

                class_2394 particle = resolveParticle(particleId);
                if (particle != null) {
                    sw.method_65096(particle, x, y, z, count, 0, 0, 0, 0.0);
                }
                return NIL;
            }
        });

        world.set("getTime", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                class_3218 sw = worldFn.get();
                if (sw == null) return LuaInteger.valueOf(0);
                // Keeps only the low 31 bits so the value fits a non-negative int; for example,
                // 2^31 + 5 ticks is reported as 5.
                return LuaInteger.valueOf((int) (sw.method_75260() & 0x7FFFFFFF));
            }
        });

        world.set("getTimeOfDay", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                class_3218 sw = worldFn.get();
                if (sw == null) return LuaInteger.valueOf(0);
                // Reduces to the position within one 24000-tick day; for example, 50000 gives
                // 2000.
                return LuaInteger.valueOf((int) (sw.method_8532() % 24000));
            }
        });

        world.set("setTimeOfDay", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue ticks) {
                class_3218 sw = worldFn.get();
                if (sw != null) sw.method_29199(ticks.checklong());
                return NIL;
            }
        });

        world.set("getDimension", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                class_3218 sw = worldFn.get();
                if (sw == null) return NIL;
                return LuaString.valueOf(sw.method_27983().method_29177().toString());
            }
        });

        world.set("isRaining", new ZeroArgFunction() {
            @Override
            public LuaValue call() {
                class_3218 sw = worldFn.get();
                if (sw == null) return LuaBoolean.FALSE;
                return LuaBoolean.valueOf(sw.method_8419());
            }
        });

        world.set("playSound", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                class_3218 sw = worldFn.get();
                if (sw == null) return NIL;
                String id = args.checkjstring(1);
                double x = args.checkdouble(2);
                double y = args.checkdouble(3);
                double z = args.checkdouble(4);
                float volume = (float) args.optdouble(5, 1.0);
                float pitch = (float) args.optdouble(6, 1.0);
                
                // The sound event is built straight from the id, with no registry check like the
                // ones for blocks and entities. Volume and pitch default to 1.0.
                class_3414 soundEvent = class_3414.method_47908(class_2960.method_60654(id));
                sw.method_8465(null, x, y, z, class_6880.method_40223(soundEvent), class_3419.field_15250, volume, pitch, 0);
                return NIL;
            }
        });

        world.set("explode", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                class_3218 sw = worldFn.get();
                if (sw == null) return NIL;
                double x = args.checkdouble(1);
                double y = args.checkdouble(2);
                double z = args.checkdouble(3);
                // Power is required; fire defaults to false.
                float power = (float) args.checkdouble(4);
                boolean fire = args.optboolean(5, false);
                sw.method_8537(null, x, y, z, power, fire, class_1937.class_7867.field_40891);
                return NIL;
            }
        });

        world.set("fill", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                class_3218 sw = worldFn.get();
                if (sw == null) return NIL;
                int x1 = args.checkint(1), y1 = args.checkint(2), z1 = args.checkint(3);
                int x2 = args.checkint(4), y2 = args.checkint(5), z2 = args.checkint(6);
                String id = args.checkjstring(7);

                // The block is resolved before the size check, so an unknown id raises an error
                // even for a region that is then rejected.
                class_2248 block = resolveBlock("world.fill", id);
                class_2680 state = block.method_9564();

                // The corners may be given in any order; min/max normalizes them, and both ends
                // are inclusive.
                int minX = Math.min(x1, x2), maxX = Math.max(x1, x2);
                int minY = Math.min(y1, y2), maxY = Math.max(y1, y2);
                int minZ = Math.min(z1, z2), maxZ = Math.max(z1, z2);

                // Casting the first factor to long makes the whole product long, so huge spans
                // cannot overflow int. For example, 41×40×40 = 65600 exceeds 64000, so the call
                // logs a warning and changes nothing.
                long regionSize = (long)(maxX - minX + 1) * (maxY - minY + 1) * (maxZ - minZ + 1);
                if (regionSize > 64_000) {
                    Atomicoffe.LOGGER.warn("[WorldAPI] fill: region too large ({} blocks, max 64000)", regionSize);
                    return NIL;
                }

                // One mutable position is reused for every cell instead of creating a new object
                // for each block.
                class_2338.class_2339 mut = new class_2338.class_2339();
                for (int bx = minX; bx <= maxX; bx++)
                    for (int by = minY; by <= maxY; by++)
                        for (int bz = minZ; bz <= maxZ; bz++) {
                            mut.method_10103(bx, by, bz);
                            sw.method_8501(mut, state);
                        }
                return NIL;
            }
        });

        return world;
    }

    /** An unknown id raises a Lua error rather than giving the registry's default, air. */
    private static class_2248 resolveBlock(String function, String id) {
        // The `function` argument only prefixes the error message, so the script sees which API
        // call failed.
        class_2960 blockId = class_2960.method_60654(id);
        if (!class_7923.field_41175.method_10250(blockId)) throw new LuaError(function + ": unknown block '" + id + "'");
        return class_7923.field_41175.method_63535(blockId);
    }

    private static class_3218 getOverworld() {
        MinecraftServer server = Atomicoffe.currentServer;
        // Returns null when no server is running; callers treat that as "no world".
        return server == null ? null : server.method_30002();
    }

    /**
     * Never raises an error to Lua. An unparsable id, an unknown id, or a type that isn't a plain
     * particle effect all fall back to one fixed particle type.
     */
    private static class_2394 resolveParticle(String id) {
        try {
            class_2960 particleId = class_2960.method_60654(id);
            class_2396<?> type = class_7923.field_41180.method_63535(particleId);
            return type instanceof class_2394 effect ? effect : class_2398.field_11240;
        } catch (Exception e) {
            return class_2398.field_11240;
        }
    }
}
