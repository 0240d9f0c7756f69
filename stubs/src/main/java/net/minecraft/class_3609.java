// Stand-in for Minecraft's FlowableFluid: the members a fluid implementation overrides.
package net.minecraft;

public abstract class class_3609 extends class_3611 {
    public static final class_2769<Integer> field_15900 = new class_2769<>("level", 8);

    public abstract class_3611 method_15750();

    public abstract class_3611 method_15751();

    public abstract class_1792 method_15774();

    protected abstract boolean method_15737(class_3218 world);

    protected abstract boolean method_15777(class_3610 state, class_1922 world, class_2338 pos, class_3611 fluid, class_2350 direction);

    protected abstract int method_15733(class_4538 world);

    protected abstract int method_15739(class_4538 world);

    public abstract int method_15789(class_4538 world);

    protected abstract float method_15784();

    protected abstract class_2680 method_15790(class_3610 state);

    protected abstract void method_15730(class_1936 world, class_2338 pos, class_2680 state);

    public abstract boolean method_15793(class_3610 state);

    public abstract int method_15779(class_3610 state);

    /** getBlockStateLevel: 0 for a still fluid, else 8 minus the level. */
    protected static int method_15741(class_3610 state) {
        // Ignores the falling flag; the game adds 8 for a falling fluid.
        class_3609 fluid = (class_3609) state.fluid;
        return fluid.method_15793(state) ? 0 : 8 - Math.min(fluid.method_15779(state), 8);
    }
}
