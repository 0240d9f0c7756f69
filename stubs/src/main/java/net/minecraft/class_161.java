// Stand-in for Minecraft's Advancement: its criteria by name.
package net.minecraft;

import java.util.Map;

public record class_161(Map<String, Object> comp_1915) {
}
