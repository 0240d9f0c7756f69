// Stand-in for Minecraft's PlayerEntity: inventory, hunger and experience.
package net.minecraft;

import java.util.UUID;

public abstract class class_1657 extends class_1309 {
    private final String name;
    final class_1661 inventory = new class_1661();
    private final class_1702 hunger = new class_1702();
    public int field_7520;
    /** Progress towards the next level, 0 to 1. */
    public float experienceProgress;

    protected class_1657(class_1937 world, String name) {
        super(class_7923.field_41177.method_63535(class_2960.method_60654("player")), world);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    @Override public class_2561 method_5477() { return class_2561.method_43470(name); }

    public class_1702 method_7344() { return hunger; }

    public class_1661 method_31548() { return inventory; }

    /** addExperience: points fill the bar and carry over into levels. */
    public void method_7255(int points) {
        experienceProgress += (float) points / nextLevelExperience();
        while (experienceProgress >= 1.0f) {
            experienceProgress = (experienceProgress - 1.0f) * nextLevelExperience();
            field_7520++;
            experienceProgress /= nextLevelExperience();
        }
        // Unlike the game, each level lost adds one whole bar without rescaling the progress to
        // that level's size.
        while (experienceProgress < 0.0f && field_7520 > 0) {
            field_7520--;
            experienceProgress += 1.0f;
        }
        experienceProgress = Math.max(0.0f, experienceProgress);
    }

    int nextLevelExperience() {
        if (field_7520 >= 30) return 112 + (field_7520 - 30) * 9;
        return field_7520 >= 15 ? 37 + (field_7520 - 15) * 5 : 7 + field_7520 * 2;
    }

    public void method_7353(class_2561 message, boolean overlay) {
        // Prints the message instead of showing it to the player in chat or on the action bar.
        System.out.println((overlay ? "[action bar -> " : "[chat -> ") + name + "] " + message.getString());
    }

    @Override public class_1799 method_6047() { return inventory.main.get(inventory.selectedSlot); }
}
