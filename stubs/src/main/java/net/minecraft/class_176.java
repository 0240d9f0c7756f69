// Stand-in for Minecraft's LootContextType.
package net.minecraft;

public record class_176(String name) {
    public static final class_176 GENERIC = new class_176("generic");
}
