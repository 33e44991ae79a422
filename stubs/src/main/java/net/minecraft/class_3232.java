package net.minecraft;

import java.util.List;
import java.util.Optional;

// Stand-in for Minecraft's class_3232 (a flat generator's config): structure set overrides, the
// biome, and the layers from the bottom up. No layers makes a void world.
public final class class_3232 {
    private final Optional<class_6885<class_7059>> structureOverrides;
    private final class_6880<class_1959> biome;
    private final List<class_3229> layers;

    public class_3232(Optional<class_6885<class_7059>> structureOverrides, class_6880<class_1959> biome,
            List<class_3229> layers) {
        this.structureOverrides = structureOverrides;
        this.biome = biome;
        this.layers = List.copyOf(layers);
    }

    public class_6880<class_1959> method_14326() {
        return biome;
    }

    public List<class_3229> method_14327() {
        return layers;
    }

    public Optional<class_6885<class_7059>> method_41139() {
        return structureOverrides;
    }

    /** The total thickness of the layers. */
    int thickness() {
        return layers.stream().mapToInt(class_3229::thickness).sum();
    }
}
