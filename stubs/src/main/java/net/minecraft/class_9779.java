// Stand-in for Minecraft's RenderTickCounter.
package net.minecraft;

public class class_9779 {
    private final float tickProgress;

    public class_9779(float tickProgress) { this.tickProgress = tickProgress; }

    /**
     * ignoreFreeze is ignored and the value never changes here; the game's counter can answer
     * differently for it while ticking is frozen.
     */
    public float method_60637(boolean ignoreFreeze) { return tickProgress; }
}
