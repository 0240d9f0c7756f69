// Stand-in for Minecraft's ScoreHolder.
package net.minecraft;

public record class_9015(String name) {
    public static class_9015 method_55422(String name) { return new class_9015(name); }
}
