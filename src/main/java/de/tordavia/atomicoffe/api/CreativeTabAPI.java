package de.tordavia.atomicoffe.api;

import de.tordavia.atomicoffe.script.LuaRuntime;

import net.fabricmc.fabric.api.itemgroup.v1.FabricItemGroup;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.TwoArgFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Lua {@code CreativeTab} global.
 *
 * <h2>{@code CreativeTab.create(id, settings)}</h2>
 * Registers a Fabric creative inventory tab.
 *
 * <h2>{@code CreativeTab.addToTab(tabId, items)}</h2>
 * Adds items to an existing tab — either a vanilla tab (e.g.
 * {@code "minecraft:building_blocks"}) or one created by {@code CreativeTab.create}.
 *
 * <h3>Settings (for {@code create})</h3>
 * <ul>
 *   <li>{@code icon}  (string) — item ID used as the tab icon
 *                                (default: the tab's own ID; falls back to
 *                                {@code "minecraft:stone"} if no such item exists)</li>
 *   <li>{@code label} (string) — display name (default: path of {@code id})</li>
 *   <li>{@code items} (table)  — {@code {"modid:si_item", …}} shorthand for
 *                                 the tab's entries</li>
 * </ul>
 *
 * <h3>Example</h3>
 * <pre>
 * CreativeTab.create("my_addon:star_tab", {
 *     icon  = "my_addon:si_device",
 *     label = "My Addon",
 *     items = {
 *         "my_addon:si_device",
 *         "my_addon:si_server_rack",
 *         "my_addon:si_memory",
 *         "my_addon:si_processor",
 *     },
 * })
 *
 * -- Add extra items to a vanilla tab from another mod:
 * CreativeTab.addToTab("minecraft:building_blocks", { "some_mod:fancy_brick" })
 * </pre>
 *
 */
public class CreativeTabAPI {

    private static final Logger LOGGER = LoggerFactory.getLogger("atomicoffe/creative-tabs");

    /**
     * Only the static inject is used, so there are no instances.
     */
    private CreativeTabAPI() {}

    /**
     * Builds and injects the {@code CreativeTab} Lua table.
     *
     * @param runtime the {@link LuaRuntime} to inject into
     */
    public static void inject(LuaRuntime runtime) {
        LuaTable t = new LuaTable();

        // -----------------------------------------------------------------------
        // CreativeTab.create(id, settings)
        // -----------------------------------------------------------------------
        t.set("create", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue idVal, LuaValue settingsVal) {
                // Numbers pass isstring and are used as their text. Other types are logged and
                // ignored rather than raised as a Lua error.
                String idStr = idVal.isstring() ? idVal.tojstring() : null;
                if (idStr == null) {
                    LOGGER.warn("[Lua] CreativeTab.create: first arg must be a string identifier");
                    return LuaValue.NIL;
                }
                // method_12829 returns null for text it cannot parse, and that is checked here.
                class_2960 id = class_2960.method_12829(idStr);
                if (id == null) {
                    LOGGER.warn("[Lua] CreativeTab.create: invalid identifier '{}'", idStr);
                    return LuaValue.NIL;
                }

                // Defaults
                String  iconStr  = idStr;          // tab's own ID used as icon if absent
                // The default label is the path part, e.g. "star_tab" for "my_addon:star_tab".
                String  label    = id.method_12832();
                LuaTable itemsTable = null;

                if (settingsVal.istable()) {
                    LuaTable st = (LuaTable) settingsVal;
                    LuaValue iconVal = st.get("icon");
                    // Any non-nil icon is converted with tojstring. An unparsable one falls
                    // through to the fallback icon inside the supplier.
                    if (!iconVal.isnil()) iconStr = iconVal.tojstring();

                    LuaValue labelVal = st.get("label");
                    if (!labelVal.isnil()) label = labelVal.tojstring();

                    LuaValue itemsVal = st.get("items");
                    // A non-table items value is ignored, which gives a tab with no entries.
                    if (itemsVal.istable()) itemsTable = (LuaTable) itemsVal;
                }

                // Capture for lambdas
                final String   finalIconStr   = iconStr;
                final LuaTable finalItems     = itemsTable;

                try {
                    // The registry key is built from the same id that is registered below.
                    class_5321<class_1761> key = class_5321.method_29179(class_7923.field_44687.method_46765(), id);

                    class_1761 group = FabricItemGroup.builder()
                            .method_47320(() -> {
                                class_2960 iconId = class_2960.method_12829(finalIconStr);
                                if (iconId != null) {
                                    class_1792 icon = class_7923.field_41178.method_63535(iconId);
                                    if (icon != class_1802.field_8162) return new class_1799(icon);
                                }
                                // Unparsable ids and lookups that return class_1802.field_8162
                                // both end here.
                                return new class_1799(class_1802.field_8077);
                            })
                            .method_47321(class_2561.method_43470(label))
                            .method_47317((ctx, entries) -> {
                                if (finalItems == null) return;
                                // Only indices 1 to length() are read, so entries after a nil gap
                                // may be missed and hash-keyed entries are ignored.
                                for (int i = 1; i <= finalItems.length(); i++) {
                                    String itemIdStr = finalItems.get(i).tojstring();
                                    class_2960 itemId = class_2960.method_12829(itemIdStr);
                                    // Bad ids and unknown items are skipped without a log line.
                                    if (itemId == null) continue;
                                    class_1792 item = class_7923.field_41178.method_63535(itemId);
                                    if (item != class_1802.field_8162) entries.method_45421(item);
                                }
                            })
                            .method_47324();

                    class_2378.method_39197(class_7923.field_44687, key, group);
                    LOGGER.info("[Lua] Registered creative tab: {}", id);

                } catch (Exception e) {
                    LOGGER.error("[Lua] Failed to create creative tab '{}': {}", idStr, e.getMessage(), e);
                }
                return LuaValue.NIL;
            }
        });

        // -----------------------------------------------------------------------
        // CreativeTab.addToTab(tabId, items)
        // -----------------------------------------------------------------------
        t.set("addToTab", new TwoArgFunction() {
            @Override
            public LuaValue call(LuaValue tabIdVal, LuaValue itemsVal) {
                // Unlike create, a nil or table tab id raises a Lua error here instead of being
                // logged.
                String tabIdStr = tabIdVal.checkjstring();
                if (!itemsVal.istable()) {
                    LOGGER.warn("[Lua] CreativeTab.addToTab: second arg must be a table");
                    return LuaValue.NIL;
                }
                LuaTable itemsTable = (LuaTable) itemsVal;

                class_2960 tabId = class_2960.method_12829(tabIdStr);
                if (tabId == null) {
                    LOGGER.warn("[Lua] CreativeTab.addToTab: invalid tab id '{}'", tabIdStr);
                    return LuaValue.NIL;
                }
                // The key is built without checking that a tab with this id exists.
                class_5321<class_1761> tabKey = class_5321.method_29179(class_7923.field_44687.method_46765(), tabId);

                // Each call registers one more listener, which runs whenever the tab's entries are
                // built.
                ItemGroupEvents.modifyEntriesEvent(tabKey).register(entries -> {
                    // The table is read when the event fires, not when addToTab is called.
                    for (int i = 1; i <= itemsTable.length(); i++) {
                        String itemIdStr = itemsTable.get(i).tojstring();
                        class_2960 itemId = class_2960.method_12829(itemIdStr);
                        if (itemId == null) continue;
                        class_1792 item = class_7923.field_41178.method_63535(itemId);
                        if (item != class_1802.field_8162) entries.method_45421(item);
                    }
                });

                // The count is taken now and can differ from what the listener later reads.
                LOGGER.info("[Lua] Queued {} item(s) for tab '{}'", itemsTable.length(), tabIdStr);
                return LuaValue.NIL;
            }
        });

        runtime.setGlobal("CreativeTab", t);
    }
}
