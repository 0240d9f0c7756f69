// Stand-in for Minecraft's BlockHitResult.
package net.minecraft;

public record class_3965(class_243 pos, class_2350 side, class_2338 blockPos) {
    public class_2338 method_17777() { return blockPos; }

    public class_2350 method_17780() { return side; }

    public class_243 method_17784() { return pos; }
}
