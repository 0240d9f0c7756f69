package de.tordavia.atomicoffe.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import de.tordavia.atomicoffe.script.LuaRuntime;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.luaj.vm2.LuaBoolean;
import org.luaj.vm2.LuaDouble;
import org.luaj.vm2.LuaNil;
import org.luaj.vm2.LuaString;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.lib.OneArgFunction;
import org.luaj.vm2.lib.TwoArgFunction;
import org.luaj.vm2.lib.ZeroArgFunction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a persistent key/value store exposed to scripts as the global
 * {@code config} table.
 *
 * <p>All values are stored in
 * {@code <gameDir>/atomicoffe/config.json} and flushed to disk on every
 * mutation.</p>
 *
 * <p>Available Lua functions:</p>
 * <ul>
 *   <li>{@code config.get("key")} — returns the stored value or {@code nil}.</li>
 *   <li>{@code config.set("key", value)} — persists the value immediately.</li>
 *   <li>{@code config.delete("key")} — removes a key (no-op if absent).</li>
 *   <li>{@code config.save()} — explicitly flushes all pending changes to disk.</li>
 *   <li>{@code config.has("key")} — returns {@code true} if the key exists.</li>
 * </ul>
 */
public class ConfigAPI {

    private static final Logger LOGGER = LoggerFactory.getLogger("atomicoffe/config");
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Fixed at construction; every save rewrites this whole file.
     */
    private final Path configPath;
    private JsonObject data;

    public ConfigAPI() {
        this.configPath = FabricLoader.getInstance().getGameDir()
                .resolve("atomicoffe").resolve("config.json");
        // Loaded only once, so later edits to the file on disk are not seen and are overwritten by
        // the next save.
        this.data = load();
    }

    private JsonObject load() {
        // A missing file starts an empty store, and nothing is written until the first save. An
        // unreadable or malformed file starts one too, and the first save replaces it.
        if (!Files.exists(configPath)) return new JsonObject();
        try (Reader r = Files.newBufferedReader(configPath)) {
            JsonElement el = JsonParser.parseReader(r);
            // A top-level array or primitive is dropped as empty, so the next save replaces it
            // with an object.
            return el.isJsonObject() ? el.getAsJsonObject() : new JsonObject();
        } catch (IOException | JsonParseException e) {
            LOGGER.error("[config] Failed to read config.json: {}", e.getMessage());
            return new JsonObject();
        }
    }

    /**
     * Write failures are only logged, and the in-memory data keeps the change either way.
     */
    public void save() {
        try {
            Files.createDirectories(configPath.getParent());
            Files.writeString(configPath, GSON.toJson(data));
        } catch (IOException e) {
            LOGGER.error("[config] Failed to write config.json: {}", e.getMessage());
        }
    }

    /**
     * Builds and installs a global {@code config} table in the given {@link LuaRuntime}.
     *
     * @param runtime the runtime to inject into
     */
    public void inject(LuaRuntime runtime) {
        LuaTable t = new LuaTable();
        // Inside the anonymous functions below, this names the function object, so the store is
        // reached through this alias.
        ConfigAPI self = this;

        t.set("get", new OneArgFunction() {
            @Override public LuaValue call(LuaValue key) {
                String k = key.checkjstring();
                // has() is true for a key holding JSON null, and get then returns nil through
                // jsonToLua.
                if (!self.data.has(k)) return LuaNil.NIL;
                return jsonToLua(self.data.get(k));
            }
        });

        t.set("set", new TwoArgFunction() {
            @Override public LuaValue call(LuaValue key, LuaValue value) {
                String k = key.checkjstring();
                // Setting nil removes the key, the same as delete.
                if (value.isnil()) {
                    self.data.remove(k);
                } else if (value.type() == LuaValue.TNUMBER) {
                    // All numbers are stored as doubles, so set("n", 3) reads back as 3.0.
                    self.data.addProperty(k, value.todouble());
                } else if (value.isboolean()) {
                    self.data.addProperty(k, value.toboolean());
                } else {
                    // Strings, even those that read as a number, and any other type are stored as
                    // their tojstring text.
                    self.data.addProperty(k, value.tojstring());
                }
                self.save();
                return LuaNil.NIL;
            }
        });

        t.set("delete", new OneArgFunction() {
            @Override public LuaValue call(LuaValue key) {
                self.data.remove(key.checkjstring());
                self.save();
                return LuaNil.NIL;
            }
        });

        t.set("save", new ZeroArgFunction() {
            @Override public LuaValue call() {
                self.save();
                return LuaNil.NIL;
            }
        });

        t.set("has", new OneArgFunction() {
            @Override public LuaValue call(LuaValue key) {
                return LuaBoolean.valueOf(self.data.has(key.checkjstring()));
            }
        });

        runtime.setGlobal("config", t);
    }

    /**
     * Numbers always come back as doubles. Nested arrays or objects from a hand-edited file come
     * back as their JSON text.
     */
    private static LuaValue jsonToLua(JsonElement el) {
        if (el.isJsonNull()) return LuaNil.NIL;
        if (el.isJsonPrimitive()) {
            JsonPrimitive p = el.getAsJsonPrimitive();
            if (p.isBoolean()) return LuaBoolean.valueOf(p.getAsBoolean());
            if (p.isNumber())  return LuaDouble.valueOf(p.getAsDouble());
            return LuaString.valueOf(p.getAsString());
        }
        return LuaString.valueOf(el.toString());
    }
}
