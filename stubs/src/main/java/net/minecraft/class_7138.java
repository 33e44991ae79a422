package net.minecraft;

// Stand-in for Minecraft's class_7138 (the noise sampling state of a world): only the type;
// the stand-in samples no noise, and its worlds pass null.
public final class class_7138 {
}
