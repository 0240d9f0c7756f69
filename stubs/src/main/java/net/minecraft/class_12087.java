// Stand-in for Minecraft's Permission.
package net.minecraft;

public interface class_12087 {
    /** Stand-in for Permission.Level: a permission granted from a permission level up. */
    record class_12089(class_12094 level) implements class_12087 {
    }
}
