// Stand-in for Minecraft's Direction; name() answers the game's constant name, as at run time.
package net.minecraft;

public final class class_2350 {
    public static final class_2350 field_11033 = new class_2350("DOWN");
    public static final class_2350 field_11036 = new class_2350("UP");
    public static final class_2350 field_11039 = new class_2350("WEST");

    private final String name;

    private class_2350(String name) { this.name = name; }

    public String name() { return name; }
}
