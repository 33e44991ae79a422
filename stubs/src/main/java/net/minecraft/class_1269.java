package net.minecraft;

// Stand-in for Minecraft's class_1269 (the result of a right-click).
public enum class_1269 {
    field_5812,
    field_5811,
    field_5814
}
