// Stand-in for Minecraft's DamageSource: a damage type, the direct source and the attacker.
package net.minecraft;

public record class_1282(class_8110 type, class_1297 source, class_1297 attacker) {
    public class_8110 method_48792() { return type; }

    public class_1297 method_5526() { return source; }

    public class_1297 method_5529() { return attacker; }

    public boolean method_48789(class_6862<class_8110> tag) { return tag.values().contains(type); }
}
