// Stand-in for Minecraft's PlayerInventory: 36 slots and the selected hotbar slot.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class class_1661 {
    final List<class_1799> main = new ArrayList<>(Collections.nCopies(36, class_1799.field_8037));
    public int selectedSlot;

    /** clear: empties every slot. */
    public void method_5448() {
        Collections.fill(main, class_1799.field_8037);
    }

    /** insert: merges into stacks of the same item, then fills empty slots; what does not fit stays in the stack. */
    boolean insert(class_1799 stack) {
        int max = stack.method_7909().settings.maxCount;
        for (class_1799 slot : main) {
            if (stack.count <= 0) break;
            if (!slot.method_7960() && slot.method_7909() == stack.method_7909() && slot.count < max) {
                int moved = Math.min(max - slot.count, stack.count);
                slot.count += moved;
                stack.count -= moved;
            }
        }
        for (int i = 0; i < main.size() && stack.count > 0; i++) {
            if (main.get(i).method_7960()) {
                int moved = Math.min(max, stack.count);
                main.set(i, new class_1799(stack.method_7909(), moved));
                stack.count -= moved;
            }
        }
        return stack.count <= 0;
    }
}
