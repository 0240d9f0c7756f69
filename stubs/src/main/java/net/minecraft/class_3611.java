// Stand-in for Minecraft's Fluid: builds its default state from the properties it appends.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public abstract class class_3611 {
    final class_3610 defaultState;

    protected class_3611() {
        class_2689.class_2690<class_3611, class_3610> builder = new class_2689.class_2690<>();
        method_15775(builder);
        Map<class_2769<?>, Object> values = new HashMap<>();
        for (class_2769<?> property : builder.properties) values.put(property, property.defaultValue);
        this.defaultState = new class_3610(this, values);
    }

    /** appendProperties: a plain fluid has none. */
    protected void method_15775(class_2689.class_2690<class_3611, class_3610> builder) {
    }
}
