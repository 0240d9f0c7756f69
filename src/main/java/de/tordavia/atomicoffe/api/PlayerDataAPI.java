/*
 * Gives Lua scripts a global table named data whose functions store, read and remove JSON values
 * per uuid, one file per uuid under DATA_DIR. Every call goes straight to disk: readData loads the
 * whole object, the function edits it, and writeData replaces the file, with no cache between
 * calls. Values pass through toJson on the way in and fromJson on the way out, so only booleans,
 * numbers and strings keep their type. set, get, delete and clear log failures and return nil,
 * while has and getAll let them reach the script.
 */
package de.tordavia.atomicoffe.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import de.tordavia.atomicoffe.Atomicoffe;
import de.tordavia.atomicoffe.script.LuaRuntime;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.luaj.vm2.LuaBoolean;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.ThreeArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;

/**
 * Provides persistent per-player key-value storage.
 * <p>Data is stored as JSON at {@code <game dir>/atomicoffe/playerdata/<uuid>.json}.</p>
 *
 * <pre>
 * data.set(uuid, "quest_stage", 3)
 * data.set(uuid, "joined", true)
 * data.set(uuid, "title", "Knight")
 *
 * local stage = data.get(uuid, "quest_stage")
 * local joined = data.get(uuid, "joined")
 * local all = data.getAll(uuid)           -- table of all keys
 *
 * if data.has(uuid, "quest_stage") then ... end
 * data.delete(uuid, "quest_stage")
 * data.clear(uuid)
 * </pre>
 */
public class PlayerDataAPI {

    /**
     * serializeNulls keeps members holding JsonNull in the written file, so a key set to nil is
     * still seen by has after the file is read back.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().serializeNulls().create();
    private static final Path DATA_DIR =
            FabricLoader.getInstance().getGameDir().resolve("atomicoffe").resolve("playerdata");

    public static void inject(LuaRuntime runtime) {
        LuaTable dataApi = new LuaTable();

        dataApi.set("set", new ThreeArgFunction() {
            @Override public LuaValue call(LuaValue uuid, LuaValue key, LuaValue value) {
                try {
                    // This is a read-modify-write of the whole object. A file that fails to read
                    // raises, so nothing is written and its other keys stay.
                    JsonObject obj = readData(uuid.checkjstring());
                    // A nil value is stored as a JsonNull member, not removed: afterwards get
                    // returns nil but has returns true for that key.
                    obj.add(key.checkjstring(), toJson(value));
                    writeData(uuid.checkjstring(), obj);
                } catch (Exception e) {
                    Atomicoffe.LOGGER.warn("[PlayerData] set error: {}", e.getMessage());
                }
                return LuaValue.NIL;
            }
        });

        dataApi.set("get", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue uuid, LuaValue key) {
                try {
                    JsonObject obj = readData(uuid.checkjstring());
                    JsonElement el = obj.get(key.checkjstring());
                    // Both a missing key and one stored as JSON null give nil, so get alone cannot
                    // tell them apart; has can.
                    if (el == null || el.isJsonNull()) return LuaValue.NIL;
                    return fromJson(el);
                } catch (Exception e) {
                    Atomicoffe.LOGGER.warn("[PlayerData] get error: {}", e.getMessage());
                    return LuaValue.NIL;
                }
            }
        });

        dataApi.set("has", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue uuid, LuaValue key) {
                // Unlike set/get/delete, this has no catch, so a non-string uuid or key, or a file
                // that fails to read, raises a Lua error in the calling script.
                JsonObject obj = readData(uuid.checkjstring());
                return LuaBoolean.valueOf(obj.has(key.checkjstring()));
            }
        });

        dataApi.set("delete", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue uuid, LuaValue key) {
                try {
                    JsonObject obj = readData(uuid.checkjstring());
                    obj.remove(key.checkjstring());
                    // Deleting a key that is absent still rewrites the file, and creates it as an
                    // empty object if it did not exist.
                    writeData(uuid.checkjstring(), obj);
                } catch (Exception e) {
                    Atomicoffe.LOGGER.warn("[PlayerData] delete error: {}", e.getMessage());
                }
                return LuaValue.NIL;
            }
        });

        dataApi.set("getAll", new OneArgFunction() {
            @Override public LuaValue call(LuaValue uuid) {
                LuaTable result = new LuaTable();
                // No catch here, so a read failure or a non-string uuid raises in the script. A
                // key whose value is JSON null converts to nil, and rawset with a nil value leaves
                // that key out of the table.
                JsonObject obj = readData(uuid.checkjstring());
                for (var entry : obj.entrySet()) {
                    result.rawset(LuaValue.valueOf(entry.getKey()), fromJson(entry.getValue()));
                }
                return result;
            }
        });

        dataApi.set("clear", new OneArgFunction() {
            @Override public LuaValue call(LuaValue uuid) {
                try {
                    // Writes an empty object instead of deleting the file, so the file exists
                    // afterwards even for a uuid that had none.
                    writeData(uuid.checkjstring(), new JsonObject());
                } catch (Exception e) {
                    Atomicoffe.LOGGER.warn("[PlayerData] clear error: {}", e.getMessage());
                }
                return LuaValue.NIL;
            }
        });

        runtime.setGlobal("data", dataApi);
    }

    // ── Storage ───────────────────────────────────────────────────────────────

    private static JsonObject readData(String uuid) {
        Path file = getFile(uuid);
        // A uuid with no file reads as an empty object, and so does an empty file, for which Gson
        // returns null. Malformed JSON throws Gson's unchecked syntax exception, which passes
        // straight through to the caller.
        if (!Files.exists(file)) return new JsonObject();
        try {
            String json = Files.readString(file, StandardCharsets.UTF_8);
            JsonObject obj = GSON.fromJson(json, JsonObject.class);
            return obj != null ? obj : new JsonObject();
        } catch (IOException e) {
            Atomicoffe.LOGGER.warn("[PlayerData] Failed to read {}: {}", file, e.getMessage());
            // Logged here and then rethrown, so callers that catch it log the failure a second
            // time.
            throw new UncheckedIOException(e);
        }
    }

    private static void writeData(String uuid, JsonObject playerData) {
        try {
            // Creating the directory first lets the first write for any uuid succeed, and an
            // existing directory is not an error. Write failures are only logged, so the Lua call
            // still returns nil as if it had saved.
            Files.createDirectories(DATA_DIR);
            Files.writeString(getFile(uuid), GSON.toJson(playerData), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Atomicoffe.LOGGER.warn("[PlayerData] Failed to save data for {}: {}", uuid, e.getMessage());
        }
    }

    private static Path getFile(String uuid) {
        return DATA_DIR.resolve(uuid + ".json");
    }

    // ── JSON ↔ Lua conversion ─────────────────────────────────────────────────

    private static JsonElement toJson(LuaValue v) {
        if (v.isnil())      return JsonNull.INSTANCE;
        if (v.isboolean())  return new JsonPrimitive(v.toboolean());
        // Lua integers become JSON integers; other numbers fall to the double branch, so 3.5 is
        // written as 3.5.
        if (v.isinttype())  return new JsonPrimitive(v.toint());
        if (v.type() == LuaValue.TNUMBER) return new JsonPrimitive(v.todouble());
        // Strings (even "007", which reads as a number), tables and functions are all stored as
        // their tojstring() text, so a table does not round-trip.
        return new JsonPrimitive(v.tojstring());
    }

    private static LuaValue fromJson(JsonElement el) {
        if (el == null || el.isJsonNull()) return LuaValue.NIL;
        if (el.isJsonPrimitive()) {
            JsonPrimitive p = el.getAsJsonPrimitive();
            if (p.isBoolean()) return LuaBoolean.valueOf(p.getAsBoolean());
            if (p.isNumber()) {
                // A whole number inside int range comes back as a Lua integer, so a stored 3.0 and
                // 3 both read as 3, while 3.5 or 3e10 stay doubles.
                double d = p.getAsDouble();
                if (d == Math.floor(d) && !Double.isInfinite(d)
                        && d >= Integer.MIN_VALUE && d <= Integer.MAX_VALUE) return LuaValue.valueOf((int) d);
                return LuaValue.valueOf(d);
            }
            return LuaValue.valueOf(p.getAsString());
        }
        // A JSON object or array, which toJson never produces but a file may still hold, comes
        // back as its JSON text.
        return LuaValue.valueOf(el.toString());
    }
}
