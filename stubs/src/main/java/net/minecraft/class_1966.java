package net.minecraft;

// Stand-in for Minecraft's class_1966 (a biome source): the kinds are its subclasses, each holding
// its biomes as plain values.
public abstract class class_1966 {
    /** The biome at biome coordinates (block coordinates divided by 4). */
    public abstract class_6880<class_1959> method_38109(int x, int y, int z, class_6544.Sampler sampler);
}
