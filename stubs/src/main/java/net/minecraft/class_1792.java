// Stand-in for Minecraft's Item: keeps the settings it was built from.
package net.minecraft;

public class class_1792 {
    public final class_1793 settings;

    /**
     * Unlike the game, which fails when the settings carry no registry key, this constructor
     * accepts any settings.
     */
    public class_1792(class_1793 settings) {
        this.settings = settings;
    }

    @Override public String toString() {
        return String.valueOf(class_7923.field_41178.method_10221(this));
    }

    /** Stand-in for Item.Settings: keeps every value set on it. */
    public static class class_1793 {
        public int maxCount = 64;
        public int maxDamage;
        public boolean fireproof;
        public class_5321<class_1792> registryKey;
        public class_1792 recipeRemainder;

        public class_1793 method_7889(int maxCount) { this.maxCount = maxCount; return this; }

        public class_1793 method_7895(int maxDamage) { this.maxDamage = maxDamage; this.maxCount = 1; return this; }

        public class_1793 method_24359() { this.fireproof = true; return this; }

        public class_1793 method_63686(class_5321<class_1792> key) { this.registryKey = key; return this; }

        public class_1793 method_7896(class_1792 remainder) { this.recipeRemainder = remainder; return this; }
    }
}
