// Stand-in for Minecraft's AbstractBlock: the base of every block, built from its settings.
package net.minecraft;

import java.util.function.ToIntFunction;

public abstract class class_4970 {
    public final class_2251 settings;

    /**
     * The game's block constructor throws ("Block id not set") when the settings carry no registry
     * key; this stub accepts a null key.
     */
    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    /** Stand-in for AbstractBlock.Settings: keeps every value set on it. */
    public static class class_2251 {
        public float hardness;
        public float resistance;
        public class_2498 soundGroup = class_2498.field_11544;
        public ToIntFunction<class_2680> luminance = state -> 0;
        public boolean collidable = true;
        public boolean opaque = true;
        public boolean dropsNothing;
        public class_5321<class_2248> registryKey;

        public static class_2251 method_9637() { return new class_2251(); }

        public class_2251 method_9629(float hardness, float resistance) {
            this.hardness = hardness;
            this.resistance = Math.max(0.0f, resistance);
            return this;
        }

        public class_2251 method_9632(float strength) { return method_9629(strength, strength); }

        public class_2251 method_9626(class_2498 soundGroup) { this.soundGroup = soundGroup; return this; }

        public class_2251 method_9631(ToIntFunction<class_2680> luminance) { this.luminance = luminance; return this; }

        public class_2251 method_9634() { this.collidable = false; this.opaque = false; return this; }

        public class_2251 method_22488() { this.opaque = false; return this; }

        public class_2251 method_63500(class_5321<class_2248> key) { this.registryKey = key; return this; }

        public class_2251 method_42327() { this.dropsNothing = true; return this; }
    }
}
