// Stand-in for Minecraft's LootPool: rolls and entries.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_55 {
    private final class_44 rolls;
    private final List<class_79> entries;

    class_55(class_44 rolls, List<class_79> entries) {
        this.rolls = rolls;
        this.entries = entries;
    }

    public static class_56 method_347() { return new class_56(); }

    /**
     * The game's LootPool keeps Object's toString; this stub prints its entries instead.
     */
    @Override public String toString() { return "Pool" + entries; }

    /** Stand-in for LootPool.Builder. */
    public static class class_56 {
        private class_44 rolls = class_44.method_32448(1f);
        private final List<class_79> entries = new ArrayList<>();

        public class_56 method_352(class_44 rolls) { this.rolls = rolls; return this; }

        public class_56 method_351(class_85.class_86<?> entry) { entries.add(entry.build()); return this; }

        public class_55 method_355() { return new class_55(rolls, List.copyOf(entries)); }
    }
}
