// Stand-in for Minecraft's ParticleTypes: the particle the mod falls back to, as the start registered it.
package net.minecraft;

public final class class_2398 {
    private class_2398() {}

    public static final class_2400 field_11240 = (class_2400) class_7923.field_41180.method_63535(class_2960.method_60654("poof"));
}
