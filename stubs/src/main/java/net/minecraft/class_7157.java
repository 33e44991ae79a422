package net.minecraft;

// Stand-in for Minecraft's class_7157 (registry access handed to command registration): the server's registries.
public record class_7157(class_7225.class_7874 registries) {
}
