// Stand-in for Fabric API's LootTableEvents: REPLACE then MODIFY when a loot table loads.
package net.fabricmc.fabric.api.loot.v3;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_5321;
import net.minecraft.class_52;

public final class LootTableEvents {
    private LootTableEvents() {}

    /** The first non-null replacement wins. */
    public static final Event<Replace> REPLACE = new Event<>(listeners -> (key, original, source, registries) -> {
        for (Replace listener : listeners) {
            class_52 replaced = listener.replaceLootTable(key, original, source, registries);
            if (replaced != null) return replaced;
        }
        return null;
    });

    public static final Event<Modify> MODIFY = new Event<>(listeners -> (key, builder, source, registries) -> {
        for (Modify listener : listeners) listener.modifyLootTable(key, builder, source, registries);
    });

    @FunctionalInterface
    public interface Replace {
        /**
         * Source and registries are plain Objects in both callbacks here, where Fabric types them
         * as LootTableSource and RegistryWrapper.WrapperLookup.
         */
        class_52 replaceLootTable(class_5321<class_52> key, class_52 original, Object source, Object registries);
    }

    @FunctionalInterface
    public interface Modify {
        void modifyLootTable(class_5321<class_52> key, class_52.class_53 tableBuilder, Object source, Object registries);
    }
}
