// Stand-in for Minecraft's SaveProperties.
package net.minecraft;

public interface class_5219 {
    class_1267 method_207();
}
