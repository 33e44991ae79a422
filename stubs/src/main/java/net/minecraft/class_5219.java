package net.minecraft;

// Stand-in for Minecraft's class_5219 (the save's properties): the main world's properties.
public interface class_5219 {
    class_5268 method_27859();
}
