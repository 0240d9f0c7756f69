package de.tordavia.atomicoffe.api;

import de.tordavia.atomicoffe.event.LuaEventBus;
import de.tordavia.atomicoffe.script.LuaRuntime;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.minecraft.class_117;
import net.minecraft.class_141;
import net.minecraft.class_176;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_44;
import net.minecraft.class_52;
import net.minecraft.class_55;
import net.minecraft.class_6880;
import net.minecraft.class_77;
import net.minecraft.class_79;
import net.minecraft.class_7923;
import net.minecraft.class_85;

import org.luaj.vm2.LuaFunction;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lua API for modifying loot tables (blocks, entities, chests).
 *
 * <pre>{@code
 * -- Remove a drop from a specific block or mob
 * loot.removeDrop("minecraft:blocks/stone", "minecraft:cobblestone")
 * loot.removeDrop("minecraft:entities/zombie", "minecraft:rotten_flesh")
 *
 * -- Add extra drops via the loot.modify event
 * events.on("loot.modify", function(ctx)
 *     if ctx.tableId == "minecraft:blocks/oak_log" then
 *         ctx.addDrop("minecraft:stick", 1)
 *     end
 * end)
 * }</pre>
 *
 * <h3>Implementation notes</h3>
 * <ul>
 *   <li>{@code loot.removeDrop} uses Fabric's {@link LootTableEvents#REPLACE} to
 *       rebuild the loot table without the pools that consist only of prohibited items.</li>
 *   <li>Multiple {@code removeDrop} calls for the same table are cumulative and
 *       applied in a single pass.</li>
 *   <li>Access to the loot table's internals uses reflection. If reflection fails,
 *       the REPLACE hook becomes a no-op and an error is logged.</li>
 * </ul>
 */
public class LootAPI {
    private static final Logger LOGGER = LoggerFactory.getLogger("atomicoffe/loot");

    /**
     * Maps loot-table identifier string → set of item identifier strings to strip.
     */
    private static final Map<String, Set<String>> removalRules = new HashMap<>();

    // Reflection handles (initialised once)
    private static Field lootTablePools;
    private static Field lootTableFuncs;
    private static Field lootTableType;
    private static Field lootTableRandSeq;
    private static Field lootPoolEntries;
    private static Field itemEntryItem;

    /**
     * Register Fabric loot-table event handlers.
     */
    public static void registerFabricEvents() {
        // The handles are resolved before the hooks are registered. Until they are set, every
        // rebuild returns null and leaves tables unchanged.
        initReflectionHandles();

        // Returning null from REPLACE keeps the original table. Tables with no removal rules are
        // never rebuilt.
        LootTableEvents.REPLACE.register((key, original, source, registries) -> {
            String tableId = key.method_29177().toString();
            // Rules are read when the event fires rather than when it is registered. removeDrop
            // calls take effect on the next loot-table load.
            Set<String> toRemove = removalRules.get(tableId);
            if (toRemove == null || toRemove.isEmpty()) return null;
            return rebuildWithoutItems(original, toRemove, tableId);
        });
        
        // MODIFY runs for every table, and a fresh ctx is built each time. Lua handlers must
        // filter on ctx.tableId themselves.
        LootTableEvents.MODIFY.register((key, tableBuilder, source, registries) -> {
            String tableId = key.method_29177().toString();
            
            // Collect additions from Lua
            List<class_85.class_86> additions = new ArrayList<>();
            LuaTable ctx = new LuaTable();
            ctx.set("tableId", LuaString.valueOf(tableId));
            // addDrop only collects entries. Pools are added after every loot.modify handler has
            // returned. The count defaults to 1 when omitted.
            ctx.set("addDrop", new VarArgFunction() {
                @Override
                public Varargs invoke(Varargs args) {
                    String itemId = args.checkjstring(1);
                    int count = args.optint(2, 1);
                    class_1792 item = class_7923.field_41178.method_63535(class_2960.method_60654(itemId));
                    additions.add(class_77.method_411(item)
                            .method_438(class_141.method_621(class_44.method_32448(count))));
                    return NIL;
                }
            });
            LuaEventBus.INSTANCE.fire("loot.modify", ctx);
            
            // Each Lua-added entry gets its own pool
            for (class_85.class_86 entry : additions) {
                class_55 pool = class_55.method_347()
                        .method_352(class_44.method_32448(1f))
                        .method_351(entry)
                        .method_355();
                tableBuilder.pool(pool);
            }
        });
    }

    /**
     * Clears all registered loot rules.
     */
    public static void clearRules() {
        // Only removeDrop rules are cleared. Handlers added through modifyTable live on the event
        // bus.
        removalRules.clear();
    }

    /**
     * Inject the {@code loot} Lua global.
     */
    public static void inject(LuaRuntime runtime) {
        LuaTable loot = new LuaTable();

        // loot.removeDrop(tableId, itemId)
        loot.set("removeDrop", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue tableId, LuaValue itemId) {
                // Repeated calls for one table merge into one set, and duplicate item ids
                // collapse. Neither id is checked here, and an id that never matches simply
                // removes nothing.
                removalRules
                        .computeIfAbsent(tableId.checkjstring(), k -> new HashSet<>())
                        .add(itemId.checkjstring());
                return NIL;
            }
        });

        // loot.modifyTable(tableId, fn(ctx)) – registers a handler for a specific table
        loot.set("modifyTable", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue tableId, LuaValue fn) {
                // Wrong argument types raise a Lua error here, unlike item.create, which only
                // warns.
                String id = tableId.checkjstring();
                LuaFunction handler = fn.checkfunction();
                // Each call adds one more wrapper on loot.modify. The match is an exact string
                // comparison on the full id, for example "minecraft:blocks/oak_log".
                LuaEventBus.INSTANCE.register("loot.modify", new LuaFunction() {
                    @Override
                    public LuaValue call(LuaValue ctx) {
                        // Contexts that are not tables are ignored. rawget reads tableId without
                        // consulting a metatable.
                        if (ctx instanceof LuaTable t) {
                            String tid = t.rawget("tableId").tojstring();
                            if (id.equals(tid)) {
                                handler.call(ctx);
                            }
                        }
                        return NIL;
                    }
                });
                return NIL;
            }
        });

        runtime.setGlobal("loot", loot);
    }

    /**
     * Rebuilds the loot table keeping every pool except those made only of prohibited item entries.
     */
    @SuppressWarnings("unchecked")
    private static class_52 rebuildWithoutItems(class_52 original, Set<String> toRemove, String tableId) {
        // A null handle means reflection failed. Null is returned so the original table stays in
        // use.
        if (lootTablePools == null) return null;
        try {
            List<class_55> pools = (List<class_55>) lootTablePools.get(original);
            List<class_117> funcs = (List<class_117>) lootTableFuncs.get(original);
            class_176 type  = (class_176) lootTableType.get(original);
            Optional<class_2960> seq = (Optional<class_2960>) lootTableRandSeq.get(original);

            // The copy keeps the original type and random sequence id, so only the pool list
            // differs.
            class_52.class_53 builder = class_52.method_324().method_334(type);
            seq.ifPresent(builder::method_51883);

            int removed = 0;
            for (class_55 pool : pools) {
                if (poolContainsOnlyProhibited(pool, toRemove)) {
                    removed++;
                    continue;
                }
                builder.pool(pool);
            }

            builder.apply(funcs);

            if (removed > 0) {
                LOGGER.info("[loot] Removed {} pool(s) from '{}'", removed, tableId);
            }
            // A rebuilt table is returned even when no pool was dropped.
            return builder.method_338();
        } catch (Exception e) {
            LOGGER.error("[loot] rebuildWithoutItems failed for '{}': {}", tableId, e.getMessage());
            // Any reflection or build failure falls back to the original table.
            return null;
        }
    }

    /**
     * Returns {@code true} if the pool consists exclusively of {@link class_77} entries
     * that all reference a prohibited item.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static boolean poolContainsOnlyProhibited(class_55 pool, Set<String> toRemove) {
        // Any doubt means "keep the pool". This covers empty pools, pools holding any entry that
        // is not a class_77, and pools mixing allowed and prohibited items. Example: a pool of
        // cobblestone and stone, with only cobblestone prohibited, is kept whole.
        if (lootPoolEntries == null || itemEntryItem == null) return false;
        try {
            List<class_79> entries = (List<class_79>) lootPoolEntries.get(pool);
            if (entries.isEmpty()) return false;
            for (class_79 entry : entries) {
                if (!(entry instanceof class_77 ie)) return false;
                // item field is class_6880<class_1792> (a registry entry reference)
                class_6880<class_1792> re = (class_6880<class_1792>) itemEntryItem.get(ie);
                String id = class_7923.field_41178.method_10221(re.comp_349()).toString();
                if (!toRemove.contains(id)) return false;
            }
            return true;
        } catch (Exception e) {
            // Errors while reading entries also count as "keep".
            return false;
        }
    }

    private static void initReflectionHandles() {
        try {
            // Handles are assigned in order. A missing field stops the sequence, leaving that
            // handle and all later ones null.
            lootTablePools   = accessibleField(class_52.class, "pools");
            lootTableFuncs   = accessibleField(class_52.class, "functions");
            lootTableType    = accessibleField(class_52.class, "type");
            lootTableRandSeq = accessibleField(class_52.class, "randomSequenceId");
            // class_55 holds the entries list
            lootPoolEntries  = accessibleField(class_55.class, "entries");
            itemEntryItem    = accessibleField(class_77.class, "item");
            LOGGER.debug("[loot] Reflection handles initialised.");
        } catch (NoSuchFieldException e) {
            LOGGER.error("[loot] Reflection init failed — loot.removeDrop will be a no-op: {}", e.getMessage());
        }
    }

    private static Field accessibleField(Class<?> clazz, String name) throws NoSuchFieldException {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        Field f = clazz.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
