// Stand-in for Minecraft's Property: a named state property with a default value.
package net.minecraft;

public final class class_2769<T extends Comparable<T>> {
    final String name;
    final T defaultValue;

    class_2769(String name, T defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    @Override public String toString() { return name; }
}
