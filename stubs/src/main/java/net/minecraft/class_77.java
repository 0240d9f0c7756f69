// Stand-in for Minecraft's ItemEntry: drops one item.
package net.minecraft;

import java.util.List;

public class class_77 extends class_85 {
    private final class_6880<class_1792> item;

    private class_77(class_6880<class_1792> item, List<class_117> functions) {
        super(functions);
        this.item = item;
    }

    public static class_85.class_86<?> method_411(class_1792 item) {
        return new Builder(item);
    }

    /**
     * Unlike the game's ItemEntry, which keeps Object's toString, this prints the item, then its
     * functions when there are any.
     */
    @Override public String toString() { return item.comp_349() + (functions.isEmpty() ? "" : functions.toString()); }

    private static final class Builder extends class_85.class_86<Builder> {
        private final class_1792 item;

        Builder(class_1792 item) { this.item = item; }

        @Override class_79 build() {
            class_6880<class_1792> entry = class_7923.field_41178.method_10223(class_7923.field_41178.method_10221(item))
                    .orElse(class_6880.method_40223(item));
            return new class_77(entry, List.copyOf(functions));
        }
    }
}
