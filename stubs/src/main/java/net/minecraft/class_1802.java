// Stand-in for Minecraft's Items: the vanilla items the mod names, as the start registered them.
package net.minecraft;

public final class class_1802 {
    private class_1802() {}

    public static final class_1792 field_8162 = get("air");
    public static final class_1792 field_8077 = get("stone");
    public static final class_1792 field_8550 = get("bucket");

    private static class_1792 get(String name) {
        return class_7923.field_41178.method_63535(class_2960.method_60655("minecraft", name));
    }
}
