// Stand-in for Minecraft's StonecuttingRecipe.
package net.minecraft;

public record class_3975(String group, class_1856 ingredient, class_1799 result) implements class_1860<Object> {
    @Override public class_1799 method_8116(Object input, class_5455 registries) { return result.copy(); }
}
