package net.minecraft;

import com.mojang.serialization.MapCodec;

// Stand-in for Minecraft's class_2897 (the flat chunk generator): a single-biome source and its
// config. Its layers start at the world's bottom; with none, the surface is the bottom itself.
public class class_2897 extends class_2794 {
    private static final MapCodec<class_2897> CODEC = new MapCodec<>();

    private final class_3232 config;

    public class_2897(class_3232 config) {
        super(new class_1992(config.method_14326()));
        this.config = config;
    }

    public class_3232 method_28545() {
        return config;
    }

    @Override
    protected MapCodec<? extends class_2794> method_28506() {
        return CODEC;
    }

    // Without a world these count from the bottom of the layers; flat worlds have no sea.
    @Override
    public int method_12104() {
        return config.thickness();
    }

    @Override
    public int method_16398() {
        return 0;
    }

    @Override
    public int method_33730() {
        return 0;
    }

    @Override
    public int method_16397(int x, int z, class_2902.class_2903 heightmap, class_5539 world, class_7138 noiseConfig) {
        return world.method_31607() + config.thickness();
    }
}
