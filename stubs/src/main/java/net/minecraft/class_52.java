// Stand-in for Minecraft's LootTable: its parts stay in the fields the game names them by.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.loot.v3.FabricLootTableBuilder;

public class class_52 {
    private final class_176 type;
    private final Optional<class_2960> randomSequenceId;
    private final List<class_55> pools;
    private final List<class_117> functions;

    class_52(class_176 type, List<class_55> pools, List<class_117> functions, Optional<class_2960> randomSequenceId) {
        this.type = type;
        this.pools = pools;
        this.functions = functions;
        this.randomSequenceId = randomSequenceId;
    }

    public static class_53 method_324() { return new class_53(); }

    /**
     * The game's LootTable keeps Object's toString; this stub prints its pools instead, as in
     * LootTable[Pool[...]].
     */
    @Override public String toString() { return "LootTable" + pools; }

    /** Stand-in for LootTable.Builder, with Fabric's builder methods. */
    public static class class_53 implements FabricLootTableBuilder {
        private final List<class_55> pools = new ArrayList<>();
        private final List<class_117> functions = new ArrayList<>();
        private class_176 type = class_176.GENERIC;
        private Optional<class_2960> randomSequenceId = Optional.empty();

        /** A builder holding a loaded table's parts, as the host hands it to MODIFY. */
        public static class_53 copyOf(class_52 table) {
            class_53 builder = new class_53().method_334(table.type);
            builder.randomSequenceId = table.randomSequenceId;
            builder.pools.addAll(table.pools);
            builder.functions.addAll(table.functions);
            return builder;
        }

        public class_53 method_334(class_176 type) { this.type = type; return this; }

        public class_53 method_51883(class_2960 id) { this.randomSequenceId = Optional.of(id); return this; }

        @Override public class_53 pool(class_55 pool) { pools.add(pool); return this; }

        @Override public class_53 apply(Collection<? extends class_117> added) { functions.addAll(added); return this; }

        public class_52 method_338() {
            return new class_52(type, List.copyOf(pools), List.copyOf(functions), randomSequenceId);
        }
    }
}
