package net.minecraft;

// Stand-in for Minecraft's class_2818 (a loaded chunk of a world): the stand-in keeps blocks in the world.
public class class_2818 extends class_2791 {
}
