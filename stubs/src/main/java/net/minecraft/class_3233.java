package net.minecraft;

// Stand-in for Minecraft's class_3233 (a chunk region under generation): only the type;
// the stand-in generates no terrain.
public final class class_3233 {
}
