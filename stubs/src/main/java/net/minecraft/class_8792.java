package net.minecraft;

// Stand-in for Minecraft's class_8792 (data a client sends when it connects): nothing in the stand-in.
public final class class_8792 {
}
