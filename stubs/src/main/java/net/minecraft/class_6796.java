package net.minecraft;

// Stand-in for Minecraft's class_6796 (a placed feature): only the type; the stand-in places no
// features.
public final class class_6796 {
}
