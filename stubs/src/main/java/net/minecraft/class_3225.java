package net.minecraft;

// Stand-in for Minecraft's class_3225 (what a player does to blocks): breaking and right-clicking.
public class class_3225 {
    public class_3222 field_14008;

    public class_3225(class_3222 player) {
        this.field_14008 = player;
    }

    /** Breaks the block at the position in the player's world; false when there is none. */
    public boolean method_14266(class_2338 pos) {
        class_3218 world = field_14008.method_51469();
        if (world.method_8320(pos).method_26215()) {
            return false;
        }
        return world.method_8501(pos, class_2246.field_10124.method_9564());
    }

    /** Right-clicks a block: a block item is placed at the position when it is free, one item used. */
    public class_1269 method_14262(class_3222 player, class_1937 world, class_1799 stack, class_1268 hand, class_3965 hitResult) {
        if (stack.method_7960() || !(stack.method_7909() instanceof class_1747 blockItem)) {
            return class_1269.field_5811;
        }
        class_2338 pos = hitResult.method_17777();
        if (!world.method_8320(pos).method_26215() || !world.method_8501(pos, blockItem.method_7711().method_9564())) {
            return class_1269.field_5814;
        }
        stack.method_7939(stack.method_7947() - 1);
        return class_1269.field_5812;
    }
}
