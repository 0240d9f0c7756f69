// Stand-in for Minecraft's TextRenderer (the stand-in draws nothing, so it measures nothing).
package net.minecraft;

public class class_327 {
}
