package de.tordavia.atomicoffe.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.Map;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

/**
 * Minimal JSON ↔ LuaValue codec for script networking.
 *
 * Wire format rules:
 *   - JSON object → LuaTable with string keys
 *   - JSON array  → LuaTable with integer keys (1-based)
 *   - JSON number → LuaNumber
 *   - JSON string → LuaString
 *   - JSON bool   → LuaBoolean
 *   - JSON null   → LuaNil
 *   - LuaTable    → JSON array  if keys 1..n (its length) have no holes,
 *                   JSON object otherwise
 *   - LuaNumber   → JSON number
 *   - LuaString   → JSON string
 *   - LuaBoolean  → JSON bool
 */
public class LuaJsonCodec {

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private LuaJsonCodec() {}

    // ── Encode LuaTable → JSON string ────────────────────────────────────────

    public static String encode(LuaTable table) {
        return GSON.toJson(tableToElement(table));
    }

    // ── Decode JSON string → LuaTable ────────────────────────────────────────

    public static LuaTable decode(String json) {
        // Any parse failure, or a top-level value that is not a table (number, string, null),
        // yields an empty table, so callers never get null.
        try {
            JsonElement el = JsonParser.parseString(json);
            LuaValue val = elementToLua(el);
            return val instanceof LuaTable t ? t : new LuaTable();
        } catch (Exception e) {
            return new LuaTable();
        }
    }

    // ── LuaTable → JsonElement ───────────────────────────────────────────────

    private static JsonElement tableToElement(LuaTable t) {
        // Treat as an array when keys 1..length have no nil holes
        int length = t.length();
        // Length 0 (an empty table, or one with no key 1) always takes the object path, so an
        // empty Lua table encodes as {} rather than [].
        if (length > 0) {
            boolean isSeq = true;
            for (int i = 1; i <= length; i++) {
                // Length is only a border, so holes below it can exist; a single hole switches the
                // whole table to object form with string keys.
                if (t.rawget(i).isnil()) { isSeq = false; break; }
            }
            if (isSeq) {
                JsonArray arr = new JsonArray();
                for (int i = 1; i <= length; i++) {
                    arr.add(luaToElement(t.rawget(i)));
                }
                return arr;
            }
        }
        // Otherwise treat as object — iterate via next()
        JsonObject obj = new JsonObject();
        // next(NIL) starts the traversal and a nil key ends it. Every key is turned into a string,
        // so keys 1 and "1" collide and the later one replaces the earlier.
        LuaValue k = LuaValue.NIL;
        while (true) {
            Varargs next = t.next(k);
            if (next.arg1().isnil()) break;
            k = next.arg1();
            LuaValue v = next.arg(2);
            obj.add(k.tojstring(), luaToElement(v));
        }
        return obj;
    }

    private static JsonElement luaToElement(LuaValue v) {
        if (v.isnil()) return JsonNull.INSTANCE;
        if (v.isboolean()) return new JsonPrimitive(v.toboolean());
        // Integers are checked before general numbers so that 3 encodes as 3, not 3.0.
        if (v.isinttype()) return new JsonPrimitive(v.toint());
        if (v.type() == LuaValue.TNUMBER) return new JsonPrimitive(v.todouble());
        if (v.isstring()) return new JsonPrimitive(v.tojstring());
        if (v instanceof LuaTable t) return tableToElement(t);
        // Functions, userdata, etc. — encode as string tag
        return new JsonPrimitive(v.tojstring());
    }

    // ── JsonElement → LuaValue ───────────────────────────────────────────────

    private static LuaValue elementToLua(JsonElement el) {
        if (el == null || el.isJsonNull()) return LuaValue.NIL;
        if (el.isJsonPrimitive()) {
            JsonPrimitive p = el.getAsJsonPrimitive();
            if (p.isBoolean()) return LuaValue.valueOf(p.getAsBoolean());
            if (p.isNumber()) {
                double d = p.getAsDouble();
                // Keep integers as ints
                if (d == Math.floor(d) && !Double.isInfinite(d)
                        && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) {
                    // Example: 2 and 2.0 both decode to int 2, while 2.5 and 3e10 stay doubles
                    // because 3e10 is outside the int range.
                    return LuaValue.valueOf((int) d);
                }
                return LuaValue.valueOf(d);
            }
            return LuaValue.valueOf(p.getAsString());
        }
        if (el.isJsonArray()) {
            LuaTable arr = new LuaTable();
            // Elements go to keys 1, 2, 3 and so on; a JSON null element sets nil, which leaves a
            // hole at that index.
            int i = 1;
            for (JsonElement item : el.getAsJsonArray()) {
                arr.set(i++, elementToLua(item));
            }
            return arr;
        }
        if (el.isJsonObject()) {
            LuaTable obj = new LuaTable();
            for (Map.Entry<String, JsonElement> entry : el.getAsJsonObject().entrySet()) {
                obj.set(entry.getKey(), elementToLua(entry.getValue()));
            }
            return obj;
        }
        return LuaValue.NIL;
    }
}
