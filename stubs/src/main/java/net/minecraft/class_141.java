// Stand-in for Minecraft's SetCountLootFunction.
package net.minecraft;

public record class_141(class_44 count) implements class_117 {
    /**
     * Gives the function itself here, while the game's builder(count) gives a builder that the
     * function is built from.
     */
    public static class_117 method_621(class_44 count) { return new class_141(count); }

    @Override public String toString() { return "count=" + count; }
}
