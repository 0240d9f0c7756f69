// Stand-in for Minecraft's Registry: a map from ids to values, with a default entry where the game has one.
package net.minecraft;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class class_2378<T> {
    private final class_5321<class_2378<T>> key;
    private final class_2960 defaultId;
    final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> ids = new IdentityHashMap<>();
    private final Map<class_2960, class_6880<T>> entries = new HashMap<>();

    class_2378(String name, String defaultId) {
        this.key = class_5321.method_29180(class_2960.method_60655("minecraft", name));
        this.defaultId = defaultId == null ? null : class_2960.method_60654(defaultId);
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        registry.add(id, value);
        return value;
    }

    public static <T> class_6880<T> method_47984(class_2378<T> registry, class_5321<T> key, T value) {
        return registry.add(key.method_29177(), value);
    }

    public static <V, T extends V> T method_39197(class_2378<V> registry, class_5321<V> key, T value) {
        registry.add(key.method_29177(), value);
        return value;
    }

    private class_6880<T> add(class_2960 id, T value) {
        // Only a repeated id is refused; a value registered twice is kept under both ids, and
        // nothing ever freezes, whereas Minecraft refuses duplicate values and new entries in
        // frozen registries.
        if (byId.containsKey(id)) throw new IllegalStateException("Duplicate registration for " + id + " in " + key.method_29177());
        byId.put(id, value);
        ids.put(value, id);
        class_6880<T> entry = new class_6880<>(value, class_5321.method_29179(key, id));
        entries.put(id, entry);
        return entry;
    }

    public class_5321<? extends class_2378<T>> method_46765() { return key; }

    public class_2960 method_10221(T value) {
        class_2960 id = ids.get(value);
        return id != null ? id : defaultId;
    }

    public T method_63535(class_2960 id) {
        T value = byId.get(id);
        return value != null || defaultId == null ? value : byId.get(defaultId);
    }

    public boolean method_10250(class_2960 id) { return byId.containsKey(id); }

    public Optional<class_6880<T>> method_10223(class_2960 id) { return Optional.ofNullable(entries.get(id)); }
}
