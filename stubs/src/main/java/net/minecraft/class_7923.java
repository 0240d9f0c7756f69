// Stand-in for Minecraft's Registries: the registries the mod reads and writes.
package net.minecraft;

public final class class_7923 {
    private class_7923() {}

    public static final class_2378<class_1792> field_41178 = new class_2378<>("item", "minecraft:air");
    public static final class_2378<class_2248> field_41175 = new class_2378<>("block", "minecraft:air");
    public static final class_2378<class_3611> field_41173 = new class_2378<>("fluid", "minecraft:empty");
    public static final class_2378<class_1291> field_41174 = new class_2378<>("mob_effect", null);
    public static final class_2378<class_1761> field_44687 = new class_2378<>("creative_mode_tab", null);
    public static final class_2378<class_1299<?>> field_41177 = new class_2378<>("entity_type", "minecraft:pig");
    public static final class_2378<class_2396<?>> field_41180 = new class_2378<>("particle_type", null);
}
