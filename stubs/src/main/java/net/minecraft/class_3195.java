package net.minecraft;

// Stand-in for Minecraft's class_3195 (a structure): only the type; structures are told apart by
// their registry keys, and the stand-in places none.
public final class class_3195 {
}
