// Stand-in for Minecraft's TagKey: a tag id and the entries it holds.
package net.minecraft;

import java.util.Set;

public record class_6862<T>(class_2960 id, Set<T> values) {
}
