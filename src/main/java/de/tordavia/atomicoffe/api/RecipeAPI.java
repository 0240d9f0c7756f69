/*
 * Lets Lua scripts queue crafting, cooking and stonecutting recipes to add, and filters for
 * recipes to remove, without touching recipe data directly. buildLuaTable returns functions that
 * parse item ids, build a recipe object, wrap it in a class_8786 keyed under RECIPE_ROOT and
 * append it to pendingAdditions; remove appends a RecipeFilter to pendingRemovals. Other code
 * polls hasPending and takes each queue once through the drain methods. Every Lua function returns
 * nil, and in the add functions an unknown item, a bad id or an exception is logged and nothing is
 * queued for that call.
 */
package de.tordavia.atomicoffe.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1856;
import net.minecraft.class_1860;
import net.minecraft.class_1867;
import net.minecraft.class_1869;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3859;
import net.minecraft.class_3861;
import net.minecraft.class_3862;
import net.minecraft.class_3920;
import net.minecraft.class_3975;
import net.minecraft.class_5321;
import net.minecraft.class_7709;
import net.minecraft.class_7710;
import net.minecraft.class_7923;
import net.minecraft.class_8786;
import net.minecraft.class_8957;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.VarArgFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecipeAPI {

    private static final Logger LOGGER = LoggerFactory.getLogger("atomicoffe/recipes");

    // Registry key of the recipe registry, used to build keys for queued recipes
    private static final class_5321<class_2378<class_1860<?>>> RECIPE_ROOT =
            class_5321.method_29180(class_2960.method_60655("minecraft", "recipe"));

    // A queued removal; a null field means that criterion was not given
    public record RecipeFilter(String byId, String byOutput) {}

    /**
     * Both queues are filled only by the Lua functions and emptied only by the drain methods;
     * entries keep the order in which scripts queued them.
     */
    private final List<class_8786<?>>  pendingAdditions = new ArrayList<>();
    private final List<RecipeFilter>    pendingRemovals  = new ArrayList<>();

    // ── Drain ─────────────────────────────────────────────────────────────────

    public boolean hasPending() {
        // True when either queue holds something, so a caller can skip draining when scripts
        // queued nothing.
        return !pendingAdditions.isEmpty() || !pendingRemovals.isEmpty();
    }

    public List<class_8786<?>> drainAdditions() {
        // Copies before clearing so the caller gets a list that later queueing does not change; a
        // second drain with nothing queued in between returns an empty list.
        List<class_8786<?>> copy = new ArrayList<>(pendingAdditions);
        pendingAdditions.clear();
        return copy;
    }

    public List<RecipeFilter> drainRemovals() {
        // Same copy-then-clear step as drainAdditions, so each filter is handed out exactly once.
        List<RecipeFilter> copy = new ArrayList<>(pendingRemovals);
        pendingRemovals.clear();
        return copy;
    }

    // ── Lua API ───────────────────────────────────────────────────────────────

    public LuaTable buildLuaTable() {
        // Each call builds fresh function objects, but all of them append to this instance's
        // queues.
        LuaTable table = new LuaTable();

        // ── addShaped ─────────────────────────────────────────────────────────
        // addShaped(id, "minecraft:stick 4", {"# #", " # "}, {["#"]="minecraft:stick"})
        table.set("addShaped", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                try {
                    String id = args.checkjstring(1);
                    String outputStr = args.checkjstring(2);
                    LuaTable pattern = args.checktable(3);
                    LuaTable keys = args.checktable(4);

                    // The output is checked first, so an unknown output item returns before the
                    // pattern or keys are looked at.
                    class_1799 result = parseItemStack(outputStr);
                    if (result == null || result.method_7960()) {
                        LOGGER.warn("[Lua] addShaped: unknown output item '{}'", outputStr);
                        return LuaValue.NIL;
                    }

                    List<String> rows = new ArrayList<>();
                    // Only the array part of the pattern table is read, from index 1 up to its
                    // length; each entry becomes a row through tojstring.
                    for (int i = 1; i <= pattern.length(); i++) {
                        rows.add(pattern.get(i).tojstring());
                    }

                    Map<Character, class_1856> keyMap = new HashMap<>();
                    // Starting next() from nil yields the first key/value pair, and the loop ends
                    // when next returns a nil key, so every entry of the keys table is visited
                    // once, in no set order.
                    LuaValue k = NIL;
                    while (true) {
                        Varargs next = keys.next(k);
                        if (next.arg1().isnil()) break;
                        k = next.arg1();
                        LuaValue v = next.arg(2);
                        // Only the first character of each key is used, so "ab" maps as 'a' and a
                        // later key with the same first character replaces the earlier one. An
                        // empty key string throws here and is logged by the outer catch.
                        char c = k.tojstring().charAt(0);
                        class_2960 itemId = class_2960.method_12829(v.tojstring());
                        // An id that fails to parse, or that resolves to class_1802.field_8162, is
                        // logged and nothing is queued.
                        class_1792 item = itemId != null ? class_7923.field_41178.method_63535(itemId) : class_1802.field_8162;
                        if (item == class_1802.field_8162) {
                            LOGGER.warn("[Lua] addShaped: unknown item '{}' for key '{}'", v.tojstring(), c);
                            return LuaValue.NIL;
                        }
                        keyMap.put(c, class_1856.method_8091(item));
                    }

                    // The widest row sets the width and shorter rows are padded with empty slots.
                    // For {"# #", " # "} the width is 3 and height 2, giving six slots in row
                    // order: #, empty, #, empty, #, empty. An empty pattern gives width 0 and
                    // height 0.
                    int width = rows.stream().mapToInt(String::length).max().orElse(0);
                    int height = rows.size();
                    List<Optional<class_1856>> ingredientList = new ArrayList<>();

                    for (String row : rows) {
                        for (int col = 0; col < width; col++) {
                            if (col < row.length() && row.charAt(col) != ' ') {
                                // A pattern character with no entry in keys becomes an empty slot
                                // instead of failing the call.
                                class_1856 ing = keyMap.get(row.charAt(col));
                                ingredientList.add(ing != null ? Optional.of(ing) : Optional.empty());
                            } else {
                                ingredientList.add(Optional.empty());
                            }
                        }
                    }

                    // ingredientList holds exactly width times height entries, since every row
                    // contributes width of them.
                    class_8957 raw = new class_8957(width, height, ingredientList, Optional.empty());
                    class_1869 recipe = new class_1869("", class_7710.field_40251, raw, result);
                    // An id that does not parse is logged, and the recipe is not queued.
                    class_2960 recipeId = class_2960.method_12829(id);
                    if (recipeId != null) {
                        class_5321<class_1860<?>> key = class_5321.method_29179(RECIPE_ROOT, recipeId);
                        pendingAdditions.add(new class_8786<>(key, recipe));
                        LOGGER.info("[Lua] Queued shaped recipe: {}", id);
                    } else {
                        LOGGER.warn("[Lua] addShaped: invalid recipe id '{}'", id);
                    }

                } catch (Exception e) {
                    LOGGER.error("[Lua] addShaped error: {}", e.getMessage(), e);
                }
                return LuaValue.NIL;
            }
        });

        // ── addShapeless ──────────────────────────────────────────────────────
        // addShapeless(id, "minecraft:iron_ingot 9", {"minecraft:iron_block"})
        table.set("addShapeless", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                try {
                    String id = args.checkjstring(1);
                    String outputStr = args.checkjstring(2);
                    LuaTable ingredientTable = args.checktable(3);

                    class_1799 result = parseItemStack(outputStr);
                    if (result == null || result.method_7960()) {
                        LOGGER.warn("[Lua] addShapeless: unknown output item '{}'", outputStr);
                        return LuaValue.NIL;
                    }

                    // An unknown ingredient id is logged and nothing is queued.
                    List<class_1856> ingredients = new ArrayList<>();
                    // Ingredients follow the array part of the table in order; a repeated id adds
                    // another ingredient, and an empty table gives an empty list that is still
                    // queued when the id parses.
                    for (int i = 1; i <= ingredientTable.length(); i++) {
                        class_2960 itemId = class_2960.method_12829(ingredientTable.get(i).tojstring());
                        class_1792 item = itemId != null ? class_7923.field_41178.method_63535(itemId) : class_1802.field_8162;
                        if (item == class_1802.field_8162) {
                            LOGGER.warn("[Lua] addShapeless: unknown ingredient '{}'", ingredientTable.get(i).tojstring());
                            return LuaValue.NIL;
                        }
                        ingredients.add(class_1856.method_8091(item));
                    }

                    class_1867 recipe = new class_1867("", class_7710.field_40251, result, ingredients);
                    // As in addShaped, the recipe id is parsed last, after all item checks have
                    // passed.
                    class_2960 recipeId = class_2960.method_12829(id);
                    if (recipeId != null) {
                        class_5321<class_1860<?>> key = class_5321.method_29179(RECIPE_ROOT, recipeId);
                        pendingAdditions.add(new class_8786<>(key, recipe));
                        LOGGER.info("[Lua] Queued shapeless recipe: {}", id);
                    } else {
                        LOGGER.warn("[Lua] addShapeless: invalid recipe id '{}'", id);
                    }

                } catch (Exception e) {
                    LOGGER.error("[Lua] addShapeless error: {}", e.getMessage(), e);
                }
                return LuaValue.NIL;
            }
        });

        // ── Cooking helpers ───────────────────────────────────────────────────
        // Signature: id, output, inputItem, xpReward, cookTime (last two optional)
        table.set("addSmelting",   new VarArgFunction() { @Override public Varargs invoke(Varargs a) { return buildCookingRecipe(a, "smelting");   } });
        // Like addSmelting above, each of these passes its own type string, which picks both the
        // recipe class and the default cook time in buildCookingRecipe.
        table.set("addBlasting",   new VarArgFunction() { @Override public Varargs invoke(Varargs a) { return buildCookingRecipe(a, "blasting");   } });
        table.set("addSmoking",    new VarArgFunction() { @Override public Varargs invoke(Varargs a) { return buildCookingRecipe(a, "smoking");    } });
        table.set("addCampfire",   new VarArgFunction() { @Override public Varargs invoke(Varargs a) { return buildCookingRecipe(a, "campfire");   } });

        // ── addStonecutting ───────────────────────────────────────────────────
        // addStonecutting(id, "minecraft:stone_bricks 1", "minecraft:stone")
        table.set("addStonecutting", new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                try {
                    String id = args.checkjstring(1);
                    String outputStr = args.checkjstring(2);
                    String inputStr = args.checkjstring(3);
                    // The count argument matters only when the output string has no space:
                    // ("minecraft:stone_bricks", count 2) becomes "minecraft:stone_bricks 2",
                    // while "minecraft:stone_bricks 4" keeps 4 and ignores the count.
                    int count = args.optint(4, 1);

                    // Unlike addShaped and addShapeless, the input is checked here before the
                    // output.
                    class_2960 inputId = class_2960.method_12829(inputStr);
                    if (inputId == null) {
                        LOGGER.warn("[Lua] addStonecutting: bad input id '{}'", inputStr);
                        return LuaValue.NIL;
                    }
                    class_1792 inputItem = class_7923.field_41178.method_63535(inputId);
                    if (inputItem == class_1802.field_8162) {
                        LOGGER.warn("[Lua] addStonecutting: unknown input '{}'", inputStr);
                        return LuaValue.NIL;
                    }

                    // parseItemStack handles "id count" format; if no count in string use the separate field
                    String fullOutput = outputStr.contains(" ") ? outputStr : outputStr + " " + count;
                    class_1799 result = parseItemStack(fullOutput);
                    if (result == null || result.method_7960()) {
                        LOGGER.warn("[Lua] addStonecutting: unknown output '{}'", outputStr);
                        return LuaValue.NIL;
                    }

                    // Built from just the input ingredient and the output stack, with no
                    // experience or cook time arguments.
                    class_3975 recipe = new class_3975("", class_1856.method_8091(inputItem), result);
                    class_2960 recipeId = class_2960.method_12829(id);
                    if (recipeId != null) {
                        class_5321<class_1860<?>> key = class_5321.method_29179(RECIPE_ROOT, recipeId);
                        pendingAdditions.add(new class_8786<>(key, recipe));
                        LOGGER.info("[Lua] Queued stonecutting recipe: {}", id);
                    } else {
                        LOGGER.warn("[Lua] addStonecutting: invalid recipe id '{}'", id);
                    }

                } catch (Exception e) {
                    LOGGER.error("[Lua] addStonecutting error: {}", e.getMessage(), e);
                }
                return LuaValue.NIL;
            }
        });

        // ── remove ────────────────────────────────────────────────────────────
        // remove({ id = "minecraft:iron_sword" })
        // remove({ output = "minecraft:diamond_sword" })
        table.set("remove", new OneArgFunction() {
            @Override
            public LuaValue call(LuaValue filter) {
                // A non-table argument is logged and ignored instead of being raised as a Lua
                // error.
                if (!filter.istable()) {
                    LOGGER.warn("[Lua] remove: expected a table filter argument");
                    return NIL;
                }
                LuaTable ft = (LuaTable) filter;
                // A field that is absent or nil stays null, so a table with neither field still
                // queues a filter with both fields null. Non-string values are stored as their
                // tojstring text.
                String byId     = ft.get("id").isnil()     ? null : ft.get("id").tojstring();
                String byOutput = ft.get("output").isnil() ? null : ft.get("output").tojstring();
                pendingRemovals.add(new RecipeFilter(byId, byOutput));
                LOGGER.info("[Lua] Queued recipe removal: id={}, output={}", byId, byOutput);
                return NIL;
            }
        });

        return table;
    }

    // ── Cooking helper ────────────────────────────────────────────────────────

    private LuaValue buildCookingRecipe(Varargs args, String type) {
        try {
            String id       = args.checkjstring(1);
            String outputStr = args.checkjstring(2);
            String inputStr  = args.checkjstring(3);
            // A missing experience defaults to 0.1 and a missing cook time to
            // defaultCookTime(type); a value that cannot be read as a number throws here and is
            // logged by the catch.
            float  exp       = (float) args.optdouble(4, 0.1);
            int    cookTime  = args.optint(5, defaultCookTime(type));

            class_2960 inputId = class_2960.method_12829(inputStr);
            if (inputId == null) {
                LOGGER.warn("[Lua] {}: bad input id '{}'", type, inputStr);
                return LuaValue.NIL;
            }
            class_1792 inputItem = class_7923.field_41178.method_63535(inputId);
            if (inputItem == class_1802.field_8162) {
                LOGGER.warn("[Lua] {}: unknown input '{}'", type, inputStr);
                return LuaValue.NIL;
            }

            class_1799 result = parseItemStack(outputStr);
            if (result == null || result.method_7960()) {
                LOGGER.warn("[Lua] {}: unknown output '{}'", type, outputStr);
                return LuaValue.NIL;
            }

            class_1856 ingredient = class_1856.method_8091(inputItem);
            // Any type other than blasting, smoking or campfire, which includes smelting, builds a
            // class_3861.
            class_1860<?> recipe = switch (type) {
                case "blasting" -> new class_3859("", class_7709.field_40244, ingredient, result, exp, cookTime);
                case "smoking"  -> new class_3862("", class_7709.field_40244, ingredient, result, exp, cookTime);
                case "campfire" -> new class_3920("", class_7709.field_40244, ingredient, result, exp, cookTime);
                default         -> new class_3861("", class_7709.field_40244, ingredient, result, exp, cookTime);
            };

            // The recipe id is parsed after the recipe is built, so an invalid id queues nothing
            // even though the rest of the arguments were valid.
            class_2960 recipeId = class_2960.method_12829(id);
            if (recipeId != null) {
                class_5321<class_1860<?>> key = class_5321.method_29179(RECIPE_ROOT, recipeId);
                pendingAdditions.add(new class_8786<>(key, recipe));
                LOGGER.info("[Lua] Queued {} recipe: {}", type, id);
            } else {
                LOGGER.warn("[Lua] {}: invalid recipe id '{}'", type, id);
            }

        } catch (Exception e) {
            LOGGER.error("[Lua] {} error: {}", type, e.getMessage(), e);
        }
        return LuaValue.NIL;
    }

    private static int defaultCookTime(String type) {
        // For example addBlasting with no cook time gets 100, addCampfire gets 600, and
        // addSmelting or any other type gets 200.
        return switch (type) {
            case "blasting", "smoking" -> 100;
            case "campfire"            -> 600;
            default                    -> 200; // smelting
        };
    }

    // ── Item parsing ──────────────────────────────────────────────────────────

    public static class_1799 parseItemStack(String str) {
        // Splits on runs of whitespace after trimming: "minecraft:stick 4" gives the id and count
        // 4, "minecraft:stick" alone gives count 1, and any third token is ignored.
        String[] parts = str.trim().split("\\s+");
        class_2960 id = class_2960.method_12829(parts[0]);
        // Both failure paths return class_1799.field_8037 rather than null; every caller in this
        // class tests the result with both a null check and method_7960.
        if (id == null) return class_1799.field_8037;

        class_1792 item = class_7923.field_41178.method_63535(id);
        if (item == class_1802.field_8162) return class_1799.field_8037;

        // A count that is not an integer throws NumberFormatException, which each caller's catch
        // logs, so nothing is queued.
        int count = parts.length > 1 ? Integer.parseInt(parts[1]) : 1;
        return new class_1799(item, count);
    }
}
