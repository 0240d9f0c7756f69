// Stand-in for Minecraft's World: block states by position, air everywhere else.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_1937 implements class_1936 {
    private final Map<class_2338, class_2680> blocks = new HashMap<>();

    public class_2680 method_8320(class_2338 pos) {
        class_2680 state = blocks.get(pos);
        return state != null ? state : class_7923.field_41175.method_63535(class_2960.method_60654("air")).method_9564();
    }

    public boolean method_8501(class_2338 pos, class_2680 state) {
        blocks.put(new class_2338(pos.method_10263(), pos.method_10264(), pos.method_10260()), state);
        return true;
    }

    /**
     * Always null, since this stub keeps no block entities, unlike Minecraft's World.
     */
    @Override public class_2586 method_8321(class_2338 pos) { return null; }

    /** Stand-in for World.ExplosionSourceType. */
    public enum class_7867 {
        field_40891
    }
}
