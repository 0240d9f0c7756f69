// Stand-in for Minecraft's ResourcePack.
package net.minecraft;

public interface class_3262 {
}
