/*
 * An empty stack here has a null item, where Minecraft's empty stack holds air.
 */
package net.minecraft;

// Stand-in for Minecraft's class_1799 (a stack of items).
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);

    private final class_1792 item;
    private int count;

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public class_1792 method_7909() {
        return item;
    }

    public int method_7947() {
        return count;
    }

    public void method_7939(int count) {
        this.count = count;
    }

    public boolean method_7960() {
        return item == null || count <= 0;
    }

    @Override
    public String toString() {
        return method_7960() ? "empty" : count + " " + item.getId();
    }
}
