// Stand-in for Minecraft's ShapelessRecipe.
package net.minecraft;

import java.util.List;

public record class_1867(String group, class_7710 category, class_1799 result, List<class_1856> ingredients) implements class_1860<Object> {
    @Override public class_1799 method_8116(Object input, class_5455 registries) { return result.copy(); }
}
