// Stand-in for Minecraft's Ingredient: matches one item.
package net.minecraft;

public final class class_1856 {
    final class_1792 item;

    private class_1856(class_1792 item) { this.item = item; }

    public static class_1856 method_8091(class_1792 item) { return new class_1856(item); }

    @Override public String toString() { return String.valueOf(item); }
}
