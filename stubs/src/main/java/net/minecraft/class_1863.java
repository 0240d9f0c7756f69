// Stand-in for Minecraft's ServerRecipeManager: holds the recipes it was last given.
package net.minecraft;

import standin.Mixins;

public class class_1863 {
    /** What the last apply took in, for the host and its runs. */
    public class_10289 recipes = class_10289.method_64700(java.util.List.of());

    /** apply(prepared, resourceManager, profiler). */
    public void method_20705(class_10289 prepared, Object resourceManager, Object profiler) {
        prepared = Mixins.modifyVariable(class_1863.class, "method_20705", "HEAD", prepared);
        this.recipes = prepared;
        System.out.println("[recipes] Loaded " + prepared.method_64695().size() + " recipes: "
                + prepared.method_64695().stream().map(e -> e.comp_1932().method_29177().toString()).toList());
    }
}
