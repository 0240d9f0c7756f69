// Stand-in for Minecraft's AdvancementEntry: an advancement under its id.
package net.minecraft;

public record class_8779(class_2960 comp_1919, class_161 comp_1920) {
}
