package net.minecraft;

import java.util.List;

// Stand-in for Minecraft's class_1973 (a checkerboard biome source): its biomes and square size.
public final class class_1973 extends class_1966 {
    private final List<class_6880<class_1959>> biomes;
    private final int scale;

    public class_1973(class_6885<class_1959> biomes, int scale) {
        this.biomes = biomes.method_40239().toList();
        this.scale = scale;
    }

    /** Squares of 2^scale biome cells, the biomes in turn. */
    @Override
    public class_6880<class_1959> method_38109(int x, int y, int z, class_6544.Sampler sampler) {
        return biomes.get(Math.floorMod((x >> scale) + (z >> scale), biomes.size()));
    }
}
