package net.minecraft;

// Stand-in for Minecraft's class_2535 (a client's network connection): the stand-in has no network.
public final class class_2535 {
}
