// Stand-in for Minecraft's ShapedRecipe.
package net.minecraft;

public record class_1869(String group, class_7710 category, class_8957 raw, class_1799 result) implements class_1860<Object> {
    @Override public class_1799 method_8116(Object input, class_5455 registries) { return result.copy(); }
}
