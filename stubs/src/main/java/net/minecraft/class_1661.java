/*
 * Holds only 36 slots, while Minecraft's player inventory also has armor and off-hand slots.
 */
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Minecraft's class_1661 (a player's inventory): 36 slots, the first 9 the hotbar.
public class class_1661 {
    public int field_7545;
    protected final List<class_1799> slots = new ArrayList<>();

    public class_1661(int size) {
        for (int i = 0; i < size; i++) {
            slots.add(class_1799.field_8037);
        }
    }

    public class_1661() {
        this(36);
    }

    public void method_5448() {
        slots.replaceAll(stack -> class_1799.field_8037);
    }

    public class_1799 method_5438(int slot) {
        return slots.get(slot);
    }

    public class_1799 method_7391() {
        return field_7545 >= 0 && field_7545 < 9 ? slots.get(field_7545) : class_1799.field_8037;
    }

    /** Adds the stack to a slot holding the same item, else to the first empty one. */
    public boolean method_7394(class_1799 stack) {
        // Merges the whole count into the first matching slot with no stack-size cap, while
        // Minecraft fills a stack only up to its maximum count and places the rest elsewhere.
        for (int i = 0; i < slots.size(); i++) {
            class_1799 held = slots.get(i);
            if (!held.method_7960() && held.method_7909().equals(stack.method_7909())) {
                held.method_7939(held.method_7947() + stack.method_7947());
                return true;
            }
        }
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).method_7960()) {
                slots.set(i, stack);
                return true;
            }
        }
        return false;
    }

    public class_2499 method_7384(class_2499 list) {
        for (int i = 0; i < slots.size(); i++) {
            class_1799 stack = slots.get(i);
            if (!stack.method_7960()) {
                class_2487 nbt = new class_2487();
                nbt.method_10569("Slot", i);
                nbt.method_10582("id", stack.method_7909().getId());
                nbt.method_10569("count", stack.method_7947());
                list.add(nbt);
            }
        }
        return list;
    }

    public void method_7397(class_2499 list) {
        method_5448();
        for (int i = 0; i < list.size(); i++) {
            class_2487 nbt = list.method_10602(i);
            int slot = nbt.method_10550("Slot");
            if (slot >= 0 && slot < slots.size()) {
                slots.set(slot, new class_1799(class_1792.byId(nbt.method_10558("id")), nbt.method_10550("count")));
            }
        }
    }

    @Override
    public String toString() {
        List<String> held = new ArrayList<>();
        for (class_1799 stack : slots) {
            if (!stack.method_7960()) {
                held.add(stack.toString());
            }
        }
        return held.isEmpty() ? "empty" : String.join(", ", held);
    }
}
