package net.minecraft;

// Stand-in for Minecraft's class_6748 (the blender of old and new chunks): only the type;
// the stand-in generates no terrain.
public final class class_6748 {
}
