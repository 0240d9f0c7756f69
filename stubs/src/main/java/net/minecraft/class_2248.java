// Stand-in for Minecraft's Block: settings and a default state.
package net.minecraft;

public class class_2248 extends class_4970 {
    private final class_2680 defaultState;

    public class_2248(class_2251 settings) {
        super(settings);
        this.defaultState = new class_2680(this, java.util.Map.of());
    }

    public class_2680 method_9564() { return defaultState; }

    /** dropStacks: the stand-in has no item entities, so it reports the drop. */
    public static void method_9610(class_2680 state, class_1936 world, class_2338 pos, class_2586 blockEntity) {
        System.out.println("[world] drops of " + state + " at " + pos);
    }

    @Override public String toString() { return String.valueOf(class_7923.field_41175.method_10221(this)); }
}
