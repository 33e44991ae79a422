package net.minecraft;

// Stand-in for Minecraft's class_8565 (the world's named random sequences): held and handed on only.
public final class class_8565 {
}
