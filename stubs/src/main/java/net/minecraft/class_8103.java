// Stand-in for Minecraft's DamageTypeTags: the three tags the mod reads, with vanilla members.
package net.minecraft;

import java.util.Set;

public final class class_8103 {
    private class_8103() {}

    /**
     * The game loads tag members from data packs; here each set is fixed and matches damage types
     * by message id alone.
     */
    public static final class_6862<class_8110> field_42249 = tag("is_explosion", "explosion", "player_explosion", "fireworks");
    public static final class_6862<class_8110> field_42246 = tag("is_fire", "inFire", "onFire", "lava", "hotFloor", "fireball");
    public static final class_6862<class_8110> field_42247 = tag("is_projectile", "arrow", "trident", "thrown", "fireball", "witherSkull");

    private static class_6862<class_8110> tag(String name, String... msgIds) {
        Set<class_8110> types = new java.util.HashSet<>();
        for (String msgId : msgIds) types.add(new class_8110(msgId));
        return new class_6862<>(class_2960.method_60655("minecraft", name), Set.copyOf(types));
    }
}
