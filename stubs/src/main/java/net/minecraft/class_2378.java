package net.minecraft;

// Stand-in for Minecraft's class_2378 (a registry of entries by key): the stand-in's registries are class_2370.
public interface class_2378<T> extends class_7225.class_7226<T> {
}
