package net.minecraft;

// Stand-in for Minecraft's class_1730 (a player's ender chest): 27 slots, kept as NBT lists.
public final class class_1730 extends class_1661 {
    public class_1730() {
        super(27);
    }

    public class_2499 method_7660(class_7225.class_7874 registries) {
        return method_7384(new class_2499());
    }

    public void method_7659(class_2499 list, class_7225.class_7874 registries) {
        method_7397(list);
    }
}
