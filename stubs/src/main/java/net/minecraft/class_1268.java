// Stand-in for Minecraft's Hand; name() answers the game's constant name, as at run time.
package net.minecraft;

public final class class_1268 {
    public static final class_1268 field_5808 = new class_1268("MAIN_HAND");
    public static final class_1268 field_5810 = new class_1268("OFF_HAND");

    private final String name;

    private class_1268(String name) { this.name = name; }

    public String name() { return name; }
}
