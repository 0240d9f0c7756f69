// Stand-in for Minecraft's LeafEntry: an entry with loot functions.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_85 extends class_79 {
    protected final List<class_117> functions;

    protected class_85(List<class_117> functions) { this.functions = functions; }

    /** Stand-in for LeafEntry.Builder. */
    public abstract static class class_86<T extends class_86<T>> {
        protected final List<class_117> functions = new ArrayList<>();

        @SuppressWarnings("unchecked")
        public T method_438(class_117 function) {
            functions.add(function);
            return (T) this;
        }

        abstract class_79 build();
    }
}
