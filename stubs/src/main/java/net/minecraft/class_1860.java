// Stand-in for Minecraft's Recipe: crafting gives a copy of its result.
package net.minecraft;

public interface class_1860<I> {
    class_1799 method_8116(I input, class_5455 registries);
}
