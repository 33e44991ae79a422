package net.minecraft;

// Stand-in for Minecraft's class_5143: only the members the mod calls.
public class class_5143 {
}
