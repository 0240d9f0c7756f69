// Stand-in for Minecraft's Scoreboard: objectives and the scores held under them.
package net.minecraft;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_269 {
    private final Map<String, class_266> objectives = new LinkedHashMap<>();
    private final Map<class_266, Map<String, Integer>> scores = new HashMap<>();

    public class_266 method_1170(String name) { return objectives.get(name); }

    public class_9014 method_1180(class_9015 holder, class_266 objective) {
        Map<String, Integer> byHolder = scores.computeIfAbsent(objective, o -> new HashMap<>());
        String name = holder.name();
        byHolder.putIfAbsent(name, 0);
        return new class_9014() {
            @Override public int method_55409() { return byHolder.getOrDefault(name, 0); }

            @Override public void method_55410(int score) { byHolder.put(name, score); }

            @Override public void method_55415() { byHolder.remove(name); }
        };
    }

    /**
     * The displayAutoUpdate and numberFormat arguments are ignored here, while the game's
     * objective keeps both.
     */
    public class_266 method_1168(String name, class_274 criterion, class_2561 displayName,
                                 class_274.class_275 renderType, boolean displayAutoUpdate, Object numberFormat) {
        if (objectives.containsKey(name)) throw new IllegalArgumentException("An objective with the name '" + name + "' already exists!");
        class_266 objective = new class_266(name, criterion, displayName, renderType);
        objectives.put(name, objective);
        return objective;
    }

    public Collection<class_266> method_1151() { return objectives.values(); }
}
