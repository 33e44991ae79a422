package net.minecraft;

// Stand-in for Minecraft's class_1297 (an entity): the stand-in's only entities are players.
public abstract class class_1297 {
}
