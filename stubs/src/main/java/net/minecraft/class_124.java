package net.minecraft;

// Stand-in for Minecraft's class_124 (text colours): the colours the mod names; the console prints plain text.
public enum class_124 {
    field_1054,
    field_1060,
    field_1065,
    field_1075,
    field_1080
}
