package net.allalia.compat;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2338;
import net.minecraft.class_2791;
import net.minecraft.class_2794;
import net.minecraft.class_2893;
import net.minecraft.class_2902;
import net.minecraft.class_3233;
import net.minecraft.class_3754;
import net.minecraft.class_4543;
import net.minecraft.class_4966;
import net.minecraft.class_5138;
import net.minecraft.class_5485;
import net.minecraft.class_5539;
import net.minecraft.class_6748;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_7059;
import net.minecraft.class_7138;
import net.minecraft.class_7225;
import net.minecraft.class_7869;

/**
 * Structure allow-list wrapper around a {@link class_3754}. World generation is delegated to
 * the wrapped generator; {@link #method_46696} builds the structure placement calculator from
 * the allowed structure sets, or from the whole structure-set registry when none are given.
 *
 * <p>The wrapper serializes with the noise generator's codec.
 */
public final class StructureFilterNoiseChunkGenerator extends class_2794 {
    /**
     * All generation work goes to this generator. Only structure placement, in method_46696,
     * differs from it.
     */
    private final class_3754 delegate;
    /**
     * A null value means every set in the structure-set registry is allowed. A non-null empty set
     * allows no structures at all.
     */
    private final class_6885<class_7059> allowedSets;

    /**
     * Constructor using each biome's own generation settings.
     *
     * @param delegate the base class_3754 to wrap and delegate all operations to
     * @param allowedSets the structure sets allowed to generate, or null to allow all
     */
    public StructureFilterNoiseChunkGenerator(class_3754 delegate, class_6885<class_7059> allowedSets) {
        // The default getter reads each biome's own generation settings, so features and carvers
        // stay as the biome defines them.
        this(delegate, allowedSets, biome -> biome.comp_349().method_30970());
    }

    /**
     * Full constructor supporting custom per-biome generation settings (features, carvers).
     *
     * @param delegate the base class_3754 to wrap
     * @param allowedSets the structure sets allowed to generate, or null to allow all
     * @param generationSettingsGetter function providing the per-biome generation settings
     */
    public StructureFilterNoiseChunkGenerator(class_3754 delegate,
                                              class_6885<class_7059> allowedSets,
                                              Function<class_6880<class_1959>, class_5485> generationSettingsGetter) {
        // The base class receives the delegate's biome source, so it sees the same biomes that
        // method_12098 reports.
        super(delegate.method_12098(), generationSettingsGetter);
        this.delegate = delegate;
        this.allowedSets = allowedSets;
    }


    /**
     * Factory method to wrap an existing class_3754 with structure filtering and custom settings.
     *
     * @param structureSets allowed structure sets, or null to allow all
     * @return wrapped generator with the provided filtering and custom generation settings
     */
    public static StructureFilterNoiseChunkGenerator wrap(class_3754 noise,
                                                           class_6885<class_7059> structureSets,
                                                           Function<class_6880<class_1959>, class_5485> generationSettingsGetter) {
        return new StructureFilterNoiseChunkGenerator(noise, structureSets, generationSettingsGetter);
    }

    public class_3754 getDelegate() {
        return delegate;
    }

    public class_6885<class_7059> getAllowedStructureSets() {
        return allowedSets;
    }

    @Override
    public class_7869 method_46696(class_7225<class_7059> registry,
                                      class_7138 noiseConfig, long seed) {
        // Null means no filtering, so placement is calculated over the whole registry passed in.
        if (allowedSets == null) {
            return class_7869.method_46702(noiseConfig, seed, this.field_12761, registry);
        }
        // Only the listed sets are streamed. A set scaled by StructureGenerationOps arrives here
        // with its changed placement.
        return class_7869.method_46703(noiseConfig, seed, this.field_12761, allowedSets.method_40239());
    }

    @Override
    protected MapCodec<? extends class_2794> method_28506() {
        // This is the noise generator's codec. The allow-list and the generation-settings getter
        // are not fields of that codec.
        return class_3754.field_24773;
    }

    // ---- Delegated overrides ----

    @Override public void method_12108(class_3233 region, long seed, class_7138 noiseConfig,
                                         class_4543 biomeAccess, class_5138 structureAccessor,
                                         class_2791 chunk, class_2893.class_2894 step) {
        // Every override from here down forwards unchanged to the delegate; the wrapper adds
        // nothing to terrain, carving, heights or debug text.
        delegate.method_12108(region, seed, noiseConfig, biomeAccess, structureAccessor, chunk, step);
    }

    @Override public void method_12110(class_3233 region, class_5138 structureAccessor,
                                         class_7138 noiseConfig, class_2791 chunk) {
        delegate.method_12110(region, structureAccessor, noiseConfig, chunk);
    }

    @Override public void method_12107(class_3233 region) {
        delegate.method_12107(region);
    }

    @Override public int method_12104() { return delegate.method_12104(); }

    @Override public CompletableFuture<class_2791> method_12088(class_6748 blender,
                                                                    class_7138 noiseConfig,
                                                                    class_5138 structureAccessor,
                                                                    class_2791 chunk) {
        return delegate.method_12088(blender, noiseConfig, structureAccessor, chunk);
    }

    @Override public int method_16398() { return delegate.method_16398(); }

    @Override
    public int method_33730() {
        return delegate.method_33730();
    }

    @Override
    public int method_16397(int x, int z, class_2902.class_2903 heightmap,
                              class_5539 level, class_7138 noiseConfig) {
        return delegate.method_16397(x, z, heightmap, level, noiseConfig);
    }

    @Override
    public class_4966 method_26261(int x, int z, class_5539 level, class_7138 noiseConfig) {
        return delegate.method_26261(x, z, level, noiseConfig);
    }

    @Override public void method_40450(List<String> text,
                                           class_7138 noiseConfig, class_2338 pos) {
        delegate.method_40450(text, noiseConfig, pos);
    }

    @Override
    public class_1966 method_12098() {
        // This is the same biome source that was handed to the base constructor.
        return delegate.method_12098();
    }

}
