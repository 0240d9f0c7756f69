// Stand-in for Minecraft's PlayerAdvancementTracker: the criteria a player has obtained.
package net.minecraft;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class class_2985 {
    /** Obtained criteria by advancement id. */
    public final Map<class_2960, Set<String>> obtained = new HashMap<>();

    public boolean method_12878(class_8779 advancement, String criterion) {
        // Any criterion name is accepted here; the game grants only the criteria the advancement
        // defines.
        boolean added = obtained.computeIfAbsent(advancement.comp_1919(), id -> new LinkedHashSet<>()).add(criterion);
        if (added && obtained.get(advancement.comp_1919()).size() == advancement.comp_1920().comp_1915().size()) {
            System.out.println("[advancement] made the advancement " + advancement.comp_1919());
        }
        return added;
    }

    public boolean method_12883(class_8779 advancement, String criterion) {
        Set<String> done = obtained.get(advancement.comp_1919());
        return done != null && done.remove(criterion);
    }
}
