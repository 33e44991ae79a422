/*
 * Gives one fixed biome wherever asked.
 */
package net.minecraft;

// Stand-in for Minecraft's class_1992 (a single-biome source).
public final class class_1992 extends class_1966 {
    private final class_6880<class_1959> biome;

    public class_1992(class_6880<class_1959> biome) {
        this.biome = biome;
    }

    @Override
    public class_6880<class_1959> method_38109(int x, int y, int z, class_6544.Sampler sampler) {
        return biome;
    }
}
