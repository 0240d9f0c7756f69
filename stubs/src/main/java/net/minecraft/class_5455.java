// Stand-in for Minecraft's DynamicRegistryManager (the stand-in's registries are static).
package net.minecraft;

public interface class_5455 {
}
