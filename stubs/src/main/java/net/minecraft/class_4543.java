package net.minecraft;

// Stand-in for Minecraft's class_4543 (a world's biome access): only the type;
// the stand-in generates no terrain.
public final class class_4543 {
}
