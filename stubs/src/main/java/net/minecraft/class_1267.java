// Stand-in for Minecraft's Difficulty.
package net.minecraft;

public enum class_1267 {
    field_5801("peaceful"),
    field_5805("easy"),
    field_5802("normal"),
    field_5807("hard");

    private final String id;

    class_1267(String id) { this.id = id; }

    public String method_15434() { return id; }
}
