// Stand-in for Minecraft's PermissionLevel (0 to 4, as in the operator list); a source's permissions answer through it.
package net.minecraft;

public final class class_12094 {
    public static final class_12094 field_63198 = new class_12094(2);

    final int level;

    public class_12094(int level) {
        this.level = level;
    }

    public boolean hasPermission(class_12087 permission) {
        return permission instanceof class_12087.class_12089 required && level >= required.level().level;
    }
}
