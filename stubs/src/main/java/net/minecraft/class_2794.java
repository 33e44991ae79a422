package net.minecraft;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

// Stand-in for Minecraft's class_2794 (a chunk generator): a biome source, per-biome generation
// settings and simple height answers. It generates no terrain: the generation steps do nothing.
public abstract class class_2794 {
    protected final class_1966 field_12761;
    private final Function<class_6880<class_1959>, class_5485> generationSettingsGetter;

    protected class_2794(class_1966 biomeSource) {
        this(biomeSource, biome -> biome.comp_349().method_30970());
    }

    protected class_2794(class_1966 biomeSource, Function<class_6880<class_1959>, class_5485> generationSettingsGetter) {
        this.field_12761 = biomeSource;
        this.generationSettingsGetter = generationSettingsGetter;
    }

    protected abstract MapCodec<? extends class_2794> method_28506();

    public class_1966 method_12098() {
        return field_12761;
    }

    /** The generation settings this generator uses for a biome. */
    public class_5485 method_44216(class_6880<class_1959> biome) {
        return generationSettingsGetter.apply(biome);
    }

    /** The structure placement calculator over every set of the registry. */
    public class_7869 method_46696(class_7225<class_7059> structureSets, class_7138 noiseConfig, long seed) {
        return class_7869.method_46702(noiseConfig, seed, field_12761, structureSets);
    }

    public void method_12108(class_3233 region, long seed, class_7138 noiseConfig, class_4543 biomeAccess,
            class_5138 structureAccessor, class_2791 chunk, class_2893.class_2894 step) {
    }

    public void method_12110(class_3233 region, class_5138 structureAccessor, class_7138 noiseConfig, class_2791 chunk) {
    }

    public void method_12107(class_3233 region) {
    }

    public CompletableFuture<class_2791> method_12088(class_6748 blender, class_7138 noiseConfig,
            class_5138 structureAccessor, class_2791 chunk) {
        return CompletableFuture.completedFuture(chunk);
    }

    public void method_40450(List<String> text, class_7138 noiseConfig, class_2338 pos) {
    }

    /** The height of the generated part. */
    public abstract int method_12104();

    public abstract int method_16398();

    /** The bottom Y of the generated part. */
    public abstract int method_33730();

    /** The surface height at a column: the first Y above the top block. */
    public abstract int method_16397(int x, int z, class_2902.class_2903 heightmap, class_5539 world, class_7138 noiseConfig);

    public class_4966 method_26261(int x, int z, class_5539 world, class_7138 noiseConfig) {
        return new class_4966(world.method_31607(), method_16397(x, z, class_2902.class_2903.field_13197, world, noiseConfig));
    }
}
