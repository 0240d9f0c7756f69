// Stand-in for Minecraft's LivingEntity: health, status effects and held stacks.
package net.minecraft;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_1309 extends class_1297 {
    float health = 20.0f;
    private final Map<class_1291, class_1293> effects = new LinkedHashMap<>();
    /** What the entity holds in its hands. */
    public class_1799 mainHand = class_1799.field_8037;
    public class_1799 offHand = class_1799.field_8037;

    public class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public float method_6032() { return health; }

    /**
     * Always 20 in this stub, unlike Minecraft, which reads max health from the entity's
     * attribute.
     */
    public float method_6063() { return 20.0f; }

    public void method_6033(float health) { this.health = Math.max(0.0f, Math.min(health, method_6063())); }

    public boolean method_6092(class_1293 effect) {
        effects.put(effect.method_5579().comp_349(), effect);
        return true;
    }

    public boolean method_6016(class_6880<class_1291> effect) { return effects.remove(effect.comp_349()) != null; }

    public Collection<class_1293> method_6026() { return effects.values(); }

    public class_1799 method_6047() { return mainHand; }

    public class_1799 method_5998(class_1268 hand) { return hand == class_1268.field_5808 ? method_6047() : offHand; }
}
