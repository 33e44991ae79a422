package net.minecraft;

import java.util.List;

// Stand-in for Minecraft's class_2169 (the End's biome source): the End biomes, looked up by key.
public final class class_2169 extends class_1966 {
    private final List<class_6880<class_1959>> biomes;

    private class_2169(List<class_6880<class_1959>> biomes) {
        this.biomes = biomes;
    }

    /** The main End biome everywhere: the stand-in samples no noise. */
    @Override
    public class_6880<class_1959> method_38109(int x, int y, int z, class_6544.Sampler sampler) {
        return biomes.get(0);
    }

    public static class_2169 method_46680(class_7871<class_1959> biomeLookup) {
        return new class_2169(List.of(
                biome(biomeLookup, "the_end"),
                biome(biomeLookup, "end_highlands"),
                biome(biomeLookup, "end_midlands"),
                biome(biomeLookup, "small_end_islands"),
                biome(biomeLookup, "end_barrens")));
    }

    private static class_6880<class_1959> biome(class_7871<class_1959> lookup, String path) {
        return lookup.method_46747(class_5321.method_29179(class_7924.field_41236, class_2960.method_60655("minecraft", path)));
    }
}
