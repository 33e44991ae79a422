package net.minecraft;

// Stand-in for Minecraft's class_2806 (a chunk generation status): the stand-in generates nothing.
public final class class_2806 {
}
