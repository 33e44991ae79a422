package net.minecraft;

// Stand-in for Minecraft's class_1747 (the item of a placeable block).
public class class_1747 extends class_1792 {
    private final class_2248 block;

    public class_1747(class_2248 block) {
        super(block.getId());
        this.block = block;
    }

    public class_2248 method_7711() {
        return block;
    }
}
