package net.allalia.fabric.impl;

import net.allalia.api.worldprofile.BiomeGenerationRules;
import net.allalia.api.worldprofile.GenerationRules;
import net.allalia.api.worldprofile.WorldProfile;
import net.allalia.fabric.DimensionArchitectFabric;
import net.minecraft.server.MinecraftServer;

/**
 * Applies a {@link WorldProfile} (and optional chunk gen settings) to a Fabric dimension's
 * chunk generator.
 *
 * <p>When the profile specifies exactly one whitelist entry, replaces the biome source on a
 * {@link net.minecraft.class_3754} with a {@link net.minecraft.class_1992} holding only
 * that biome.
 *
 * <p>If multiple biomes are whitelisted the base generator is returned unchanged.
 */
public final class FabricWorldProfileApplicator {

    /**
     * Applies the biome whitelist from {@code profile} to {@code base}; third-party hints are only logged.
     * Returns {@code base} unchanged if nothing applies.
     *
     * @param base    the existing chunk generator
     * @param profile the loaded world profile (may be null)
     * @param server  the Minecraft server (for biome registry access)
     * @return possibly-modified generator
     */
    public static net.minecraft.class_2794 apply(net.minecraft.class_2794 base, WorldProfile profile, MinecraftServer server) {
        // This overload passes no settings, so it never replaces the biome source. It can only log
        // the hint and return base.
        return apply(base, profile, server, null);
    }

    /**
     * Applies the biome whitelist from {@code profile} to {@code base}; third-party hints are only logged.
     *
     * @param base             the existing chunk generator
     * @param profile          the loaded world profile (may be null)
     * @param server           the Minecraft server (for biome registry access)
     * @param settings required when replacing the biome source; null skips replacement
     * @return possibly-modified generator
     */
    public static net.minecraft.class_2794 apply(
            net.minecraft.class_2794 base,
            WorldProfile profile,
            MinecraftServer server,
            net.minecraft.class_6880<net.minecraft.class_5284> settings) {

        // A missing profile or rule set leaves the generator untouched.
        if (profile == null || profile.getRules() == null) return base;

        // Third-party generator hints are only logged.
        if (profile.getThirdPartyHint() != null) {
            // The hint is logged only when verbose logging is on, and it never changes the
            // generator.
            if (DimensionArchitectFabric.getConfig().getDebug().isVerboseLogging()) {
                DimensionArchitectFabric.LOGGER.info(
                        "[allalia] WorldProfile has third-party hint: {} / {} — compatibility best-effort",
                        profile.getThirdPartyHint().getModId(),
                        profile.getThirdPartyHint().getGeneratorId());
            }
        }

        GenerationRules rules = profile.getRules();

        // Biome whitelist: replace the biome source on NoiseBasedChunkGenerator when exactly one biome is listed.
        BiomeGenerationRules biomes = rules.getBiomes();
        // An empty whitelist means no restriction, so base is returned.
        if (biomes != null && !biomes.getWhitelist().isEmpty()) {
            java.util.List<String> whitelist = biomes.getWhitelist();
            // A whitelist with two or more entries, null settings, or a base that is not a
            // class_3754 all fall through to return base unchanged.
            if (whitelist.size() == 1 && settings != null && base instanceof net.minecraft.class_3754) {
                String biomeId = whitelist.get(0);
                try {
                    net.minecraft.class_7225.class_7226<net.minecraft.class_1959> biomeLookup =
                            server.method_30611().method_46762(net.minecraft.class_7924.field_41236);
                    net.minecraft.class_5321<net.minecraft.class_1959> key =
                            net.minecraft.class_5321.method_29179(
                                    net.minecraft.class_7924.field_41236,
                                    net.minecraft.class_2960.method_60654(biomeId));
                    net.minecraft.class_6880<net.minecraft.class_1959> entry = biomeLookup.method_46747(key);
                    net.minecraft.class_1966 singleSource = new net.minecraft.class_1992(entry);
                    // The replacement is built from settings, not from any settings held
                    // by base. Callers should pass the settings that built base, such as
                    // FabricPresetResult.getChunkGeneratorSettings().
                    net.minecraft.class_2794 replaced = new net.minecraft.class_3754(singleSource, settings);
                    // This message is logged at debug level, so it appears only when the logger's
                    // debug level is enabled as well as verbose logging.
                    if (DimensionArchitectFabric.getConfig().getDebug().isVerboseLogging()) {
                        DimensionArchitectFabric.LOGGER.debug(
                                "[allalia] FabricWorldProfileApplicator: applied single-biome whitelist {}",
                                biomeId);
                    }
                    return replaced;
                } catch (Exception e) {
                    // Any failure during parsing or lookup is logged as a warning regardless of
                    // verbose logging, and base is then returned unchanged.
                    DimensionArchitectFabric.LOGGER.warn(
                            "[allalia] Could not apply biome whitelist {}: {}", biomeId, e.getMessage());
                }
            }
        }

        return base;
    }
}
