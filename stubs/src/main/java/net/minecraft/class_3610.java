// Stand-in for Minecraft's FluidState: a fluid and its property values.
package net.minecraft;

import java.util.Map;

public final class class_3610 {
    final class_3611 fluid;
    private final Map<class_2769<?>, Object> values;

    class_3610(class_3611 fluid, Map<class_2769<?>, Object> values) {
        this.fluid = fluid;
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + fluid);
        return (T) values.get(property);
    }
}
