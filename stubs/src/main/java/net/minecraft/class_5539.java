package net.minecraft;

// Stand-in for Minecraft's class_5539 (something with a bottom and a height, such as a world).
public interface class_5539 {
    int method_31607();

    int method_31605();

    default int method_31600() {
        return method_31607() + method_31605();
    }
}
