package net.minecraft;

// Stand-in for Minecraft's class_1923 (a chunk position).
public record class_1923(int x, int z) {
}
