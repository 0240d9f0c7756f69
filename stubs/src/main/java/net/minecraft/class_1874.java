// Stand-in for Minecraft's AbstractCookingRecipe: an ingredient cooked into a result.
package net.minecraft;

public abstract class class_1874 implements class_1860<Object> {
    public final String group;
    public final class_7709 category;
    public final class_1856 ingredient;
    public final class_1799 result;
    public final float experience;
    public final int cookingTime;

    protected class_1874(String group, class_7709 category, class_1856 ingredient, class_1799 result, float experience, int cookingTime) {
        this.group = group;
        this.category = category;
        this.ingredient = ingredient;
        this.result = result;
        this.experience = experience;
        this.cookingTime = cookingTime;
    }

    @Override public class_1799 method_8116(Object input, class_5455 registries) { return result.copy(); }
}
