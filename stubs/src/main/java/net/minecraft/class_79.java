// Stand-in for Minecraft's LootPoolEntry.
package net.minecraft;

public abstract class class_79 {
}
