package net.minecraft;

// Stand-in for Minecraft's class_2791 (a chunk): only the type;
// the stand-in generates no terrain.
public class class_2791 {
}
