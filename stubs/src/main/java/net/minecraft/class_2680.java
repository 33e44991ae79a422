package net.minecraft;

// Stand-in for Minecraft's class_2680 (a block state): the block it belongs to.
public final class class_2680 {
    private final class_2248 block;

    class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_26215() {
        return block == class_2246.field_10124;
    }

    public boolean method_26212(class_1937 world, class_2338 pos) {
        return block.isSolid();
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
