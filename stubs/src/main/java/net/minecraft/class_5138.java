package net.minecraft;

// Stand-in for Minecraft's class_5138 (a world's structure accessor): only the type;
// the stand-in places no structures.
public final class class_5138 {
}
