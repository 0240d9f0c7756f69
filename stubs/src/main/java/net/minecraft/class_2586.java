// Stand-in for Minecraft's BlockEntity (the stand-in world holds none).
package net.minecraft;

public class class_2586 {
}
