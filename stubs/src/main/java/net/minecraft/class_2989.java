// Stand-in for Minecraft's ServerAdvancementLoader: the loaded advancements.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class class_2989 {
    /** The loaded advancements. */
    public final List<class_8779> advancements = new ArrayList<>();

    public Collection<class_8779> method_12893() { return advancements; }
}
