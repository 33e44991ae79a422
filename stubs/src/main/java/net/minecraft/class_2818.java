package net.minecraft;

// Stand-in for Minecraft's class_2818 (a loaded chunk of a world): only its position; blocks live in the world.
public class class_2818 extends class_2791 {
    private final class_1923 pos;

    public class_2818(class_1923 pos) {
        this.pos = pos;
    }

    public class_1923 method_12004() {
        return pos;
    }
}
