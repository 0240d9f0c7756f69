// Stand-in for Minecraft's ItemPlacementContext: who places, in which world, at which position.
package net.minecraft;

public record class_1750(class_1657 player, class_1937 world, class_2338 pos) {
    public class_1657 method_8036() { return player; }

    public class_2338 method_8037() { return pos; }

    public class_1937 method_8045() { return world; }
}
