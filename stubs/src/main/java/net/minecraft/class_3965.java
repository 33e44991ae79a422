package net.minecraft;

// Stand-in for Minecraft's class_3965 (where a right-click hit a block).
public record class_3965(class_2338 method_17777) {
}
