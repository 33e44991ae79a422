package net.minecraft;

import java.util.List;
import java.util.stream.Stream;

// Stand-in for Minecraft's class_7869 (a structure placement calculator): the structure sets it
// places from, with the seed and biome source it was made for. The stand-in places nothing.
public final class class_7869 {
    private final long seed;
    private final class_1966 biomeSource;
    private final List<class_6880<class_7059>> structureSets;

    private class_7869(long seed, class_1966 biomeSource, List<class_6880<class_7059>> structureSets) {
        this.seed = seed;
        this.biomeSource = biomeSource;
        this.structureSets = structureSets;
    }

    /** Over every set of the registry. */
    public static class_7869 method_46702(class_7138 noiseConfig, long seed, class_1966 biomeSource,
            class_7225<class_7059> structureSets) {
        return method_46703(noiseConfig, seed, biomeSource, structureSets.method_42017().map(e -> (class_6880<class_7059>) e));
    }

    /** Over the given sets. */
    public static class_7869 method_46703(class_7138 noiseConfig, long seed, class_1966 biomeSource,
            Stream<class_6880<class_7059>> structureSets) {
        return new class_7869(seed, biomeSource, structureSets.toList());
    }

    @Override
    public String toString() {
        return "StructurePlacementCalculator[" + structureSets.size() + " sets]";
    }
}
