package net.minecraft;

// Stand-in for Minecraft's class_2874 (a dimension type): only the bottom Y and the height, which
// the stand-in world takes its bounds from.
public record class_2874(int comp_651, int comp_652) {
}
