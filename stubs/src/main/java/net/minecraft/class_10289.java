// Stand-in for Minecraft's PreparedRecipes: the recipes read from the enabled packs.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class class_10289 {
    private final List<class_8786<?>> recipes;

    private class_10289(List<class_8786<?>> recipes) { this.recipes = recipes; }

    public static class_10289 method_64700(Iterable<class_8786<?>> recipes) {
        List<class_8786<?>> list = new ArrayList<>();
        recipes.forEach(list::add);
        return new class_10289(List.copyOf(list));
    }

    public Collection<class_8786<?>> method_64695() { return recipes; }
}
