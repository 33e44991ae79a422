package net.minecraft;

import com.mojang.serialization.MapCodec;

// Stand-in for Minecraft's class_3754 (the noise chunk generator): its biome source and settings.
// No noise is sampled: the surface is flat, one above the settings' sea level.
public class class_3754 extends class_2794 {
    public static final MapCodec<class_3754> field_24773 = new MapCodec<>();

    private final class_6880<class_5284> settings;

    public class_3754(class_1966 biomeSource, class_6880<class_5284> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    public class_6880<class_5284> method_41541() {
        return settings;
    }

    @Override
    protected MapCodec<? extends class_2794> method_28506() {
        return field_24773;
    }

    @Override
    public int method_12104() {
        return settings.comp_349().comp_474().height();
    }

    @Override
    public int method_16398() {
        return settings.comp_349().comp_479();
    }

    @Override
    public int method_33730() {
        return settings.comp_349().comp_474().minY();
    }

    @Override
    public int method_16397(int x, int z, class_2902.class_2903 heightmap, class_5539 world, class_7138 noiseConfig) {
        return method_16398() + 1;
    }
}
