package net.allalia.compat;

import java.util.List;
import java.util.function.Function;

import net.allalia.AllaLiaMod;
import net.allalia.api.worldprofile.TerrainGenerationRules;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_2794;
import net.minecraft.class_3754;
import net.minecraft.class_5284;
import net.minecraft.class_5485;
import net.minecraft.class_6796;
import net.minecraft.class_6880;
import net.minecraft.class_6885;
import net.minecraft.class_6910;
import net.minecraft.class_6916;
import net.minecraft.class_6953;
import net.minecraft.class_7059;
import net.minecraft.server.MinecraftServer;

/**
 * Produces a per-world chunk generator with overridden terrain / carver / aquifer rules.
 *
 * <p>Rules to apply:
 * <ul>
 *   <li>{@code amplificationFactor} — multiplies the initial and final density functions of
 *       the noise router by a constant and feeds the resulting settings to a fresh
 *       {@link class_3754}.</li>
 *   <li>{@code enableCaves} — when {@code false}, carvers are stripped from the biome
 *       generation settings.</li>
 *   <li>{@code enableAquifer} — sets {@link net.minecraft.class_5284#comp_481()}.</li>
 * </ul>
 */
public final class TerrainGenerationOps {

    private TerrainGenerationOps() {}

    /**
     * Applies {@link TerrainGenerationRules} to the chunk generator. Supports
     * {@link class_3754} and {@link StructureFilterNoiseChunkGenerator}, and wraps
     * structure-filtering, caves (carver stripping), and terrain transforms. For other
     * types, logs a warning and returns {@code base} unchanged.
     *
     * <p>Internal sub-steps: {@link #copySettings(class_5284, boolean, boolean)},
     * {@link #scaleRouter(class_6953, float)}, {@link #stripCarvers(Function)}.
     */
    public static class_2794 apply(class_2794 base,
                                    TerrainGenerationRules rules,
                                    MinecraftServer server) {
        // Unlike the structure warning, the warning below is not gated on the config flag.
        if (rules == null) return base;
        // Unwrap to the noise delegate once — covers both a raw class_3754 and an SFNCG
        // wrapping one; nothing below has to downcast.
        class_3754 noise = StructureGenerationOps.unwrapNoise(base);
        if (noise == null) {
            AllaLiaMod.LOGGER.warn("[allalia] Terrain rules not applied: unsupported generator {} — see docs/LIMITATIONS.md", base.getClass().getSimpleName());
            return base;
        }

        // This holder is the delegate's current noise settings; the changes below build new values
        // from it without touching the holder.
        class_6880<class_5284> settingsHolder = noise.method_41541();
        class_5284 s = settingsHolder.comp_349();

        boolean changed = false;
        // Null and exactly 1.0 leave the router alone. The existing aquifer and ore-vein flags are
        // carried into the copy.
        if (rules.getAmplificationFactor() != null && rules.getAmplificationFactor() != 1.0f) {
            class_6953 router = scaleRouter(s.comp_477(), rules.getAmplificationFactor());
            s = copySettings(s, s.comp_481(), s.comp_482(), router);
            changed = true;
        }
        // This step reads the router from s, so an already scaled router is kept and both changes
        // stack.
        if (rules.getEnableAquifer() != null && rules.getEnableAquifer() != s.comp_481()) {
            s = copySettings(s, rules.getEnableAquifer(), s.comp_482(), s.comp_477());
            changed = true;
        }
        // Caves are turned off by wrapping the generation-settings getter so that biomes
        // carry no carvers.
        boolean stripCarvers = rules.getEnableCaves() != null && !rules.getEnableCaves();

        // Base is returned unchanged when nothing differs, with no rewrap.
        if (!changed && !stripCarvers) {
            return base;
        }

        class_3754 newGen = noise;
        if (changed) {
            // The modified settings are wrapped with method_40223 rather than looked up in the
            // registry.
            class_6880<class_5284> settingsEntry = class_6880.method_40223(s);
            class_1966 bs = noise.method_12098();
            // The new generator reuses the delegate's biome source, so biome placement is
            // unchanged.
            newGen = new class_3754(bs, settingsEntry);
        }

        // The allow-list and getter are taken from base, so structure filtering from an earlier
        // wrap survives terrain changes.
        class_6885<class_7059> allowed = StructureGenerationOps.extractAllowedSets(base);
        Function<class_6880<class_1959>, class_5485> gs = StructureGenerationOps.extractGenerationGetter(base);
        if (stripCarvers) {
            gs = stripCarvers(gs);
        }

        // A wrapper is needed when carvers are stripped, because a plain class_3754 uses the
        // default getter. It is also needed to keep an allow-list or an existing wrapper.
        // Otherwise the plain generator is returned.
        if (stripCarvers || allowed != null || base instanceof StructureFilterNoiseChunkGenerator) {
            return StructureFilterNoiseChunkGenerator.wrap(newGen, allowed, gs);
        }
        return newGen;
    }

    private static Function<class_6880<class_1959>, class_5485> stripCarvers(
            Function<class_6880<class_1959>, class_5485> delegate) {
        // The settings are rebuilt on every call. Only features are copied into the builder, so
        // the result has no carvers.
        return biome -> {
            class_5485 orig = delegate.apply(biome);
            class_5485.class_7868 builder = new class_5485.class_7868();
            List<class_6885<class_6796>> features = orig.method_30983();
            // Index i is kept as the feature step index, so each feature stays in its original
            // generation step.
            for (int i = 0; i < features.size(); i++) {
                for (class_6880<class_6796> f : features.get(i)) {
                    builder.method_46673(i, f);
                }
            }
            return builder.method_46671();
        };
    }

    /**
     * Copies a noise config with the aquifer and ore-vein flags replaced.
     */
    static class_5284 copySettings(class_5284 in, boolean aquifers, boolean oreVeins) {
        // This keeps the existing router.
        return copySettings(in, aquifers, oreVeins, in.comp_477());
    }

    static class_5284 copySettings(class_5284 in, boolean aquifers, boolean oreVeins, class_6953 router) {
        // Arguments must follow the constructor's component order; only the router and the two
        // flags differ from the input.
        return new class_5284(
                in.comp_474(),       // generationShapeConfig
                in.comp_475(),       // defaultBlock
                in.comp_476(),       // defaultFluid
                router,
                in.comp_478(),       // surfaceRule
                in.comp_538(),       // spawnTarget
                in.comp_479(),       // seaLevel
                in.comp_480(),       // mobGenerationDisabled
                aquifers, oreVeins,
                in.comp_483()        // usesLegacyRandom
        );
    }

    /**
     * Multiplies the initial and final density functions of a {@link class_6953} by a
     * {@link class_6916#method_40480(double)} constant.
     */
    static class_6953 scaleRouter(class_6953 r, float factor) {
        // Only the initial and final densities are replaced; every other router entry is passed
        // through in its original position.
        class_6910 initialDensity = scale(r.comp_486(), factor);
        class_6910 finalDensity = scale(r.comp_487(), factor);
        return new class_6953(
                r.comp_414(), r.comp_415(), r.comp_416(), r.comp_417(), r.comp_420(), r.comp_539(),
                r.comp_484(), r.comp_423(), r.comp_424(), r.comp_485(),
                initialDensity, finalDensity,
                r.comp_428(), r.comp_429(), r.comp_430());
    }

    private static class_6910 scale(class_6910 df, float factor) {
        // Null and 1.0 are returned untouched, so no constant multiplier is added.
        if (df == null || factor == 1.0f) return df;
        // Per the class comment, df is multiplied by a constant. Example: a factor of 1.5 makes
        // every density value 1.5 times larger.
        return class_6916.method_40500(
                class_6916.method_40480(factor), df);
    }
}
