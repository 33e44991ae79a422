package net.allalia.impl;

import net.allalia.AllaLiaMod;
import net.allalia.api.worldprofile.GenerationRules;
import net.allalia.api.worldprofile.WorldProfile;
import net.allalia.compat.BiomeGenerationOps;
import net.allalia.compat.OreGenerationOps;
import net.allalia.compat.StructureGenerationOps;
import net.allalia.compat.TerrainGenerationOps;
import net.allalia.config.CompatConfig;
import net.allalia.config.GenerationConfig;
import net.minecraft.class_2794;
import net.minecraft.class_5284;
import net.minecraft.class_6880;
import net.minecraft.server.MinecraftServer;

/**
 * Applies a {@link WorldProfile}'s {@link GenerationRules} to a chunk generator
 * when creating a new dimension.
 *
 * <p>Each sub-applicator checks the corresponding capability flag from
 * {@link GenerationConfig} independently.
 */
public final class WorldProfileApplicator {

    /**
     * Applies the profile without explicit generator settings.
     */
    public static class_2794 apply(
            class_2794 base,
            WorldProfile profile,
            MinecraftServer server) {
        return apply(base, profile, server, null);
    }

    /**
     * Applies the profile's biome, fixed-biome, terrain, ore and structure
     * rules in that order, each gated by its generation config flag.
     *
     * @param settings optional chunk generator settings passed to the biome
     *                 steps; may be null
     */
    public static class_2794 apply(
            class_2794 base,
            WorldProfile profile,
            MinecraftServer server,
            class_6880<class_5284> settings) {
        // A null profile or null rules returns base unchanged, but any third-party hint is still
        // logged.
        if (profile == null || profile.getRules() == null) {
            maybeLogThirdParty(profile);
            return base;
        }

        // Always record third-party hint observation (best-effort path)
        maybeLogThirdParty(profile);

        GenerationRules rules = profile.getRules();
        // Config is read on each call, so flag changes apply to the next dimension created.
        GenerationConfig gen = AllaLiaMod.getConfig().getGeneration();

        // Capability gates — warn but continue if rule present but gate closed
        if (rules.getBiomes() != null && !gen.isApplyBiomeRules()) {
            AllaLiaMod.LOGGER.warn("[allalia] Biome rules present but generation.apply_biome_rules=false — ignored");
        }
        if (rules.getTerrain() != null && !gen.isApplyTerrainRules()) {
            AllaLiaMod.LOGGER.warn("[allalia] Terrain rules present but generation.apply_terrain_rules=false — ignored");
        }
        if (rules.getOres() != null && !gen.isApplyOreRules()) {
            AllaLiaMod.LOGGER.warn("[allalia] Ore rules present but generation.apply_ore_rules=false — ignored");
        }
        if (rules.getStructures() != null && !gen.isApplyStructureRules()) {
            AllaLiaMod.LOGGER.warn("[allalia] Structure rules present but generation.apply_structure_rules=false — ignored");
        }

        // Biome source
        if (gen.isApplyBiomeRules() && rules.getBiomes() != null) {
            // Each step receives the generator returned by the step before it, so reordering these
            // blocks changes which wrapper ends up outermost.
            base = BiomeGenerationOps.apply(base, rules.getBiomes(), server, settings);
            AllaLiaMod.LOGGER.info("[allalia] Applied biome generation rules");
        }

        // Fixed spawn biome, applied regardless of the biome rules gate
        if (rules.getSpawn() != null && rules.getSpawn().getForceBiome() != null) {
            // Runs after the biome step and receives its result; like the biome step it is given
            // the optional settings.
            base = BiomeGenerationOps.applyFixedBiome(
                    base, rules.getSpawn().getForceBiome(), server, settings);
        }

        // Terrain
        if (gen.isApplyTerrainRules() && rules.getTerrain() != null) {
            base = TerrainGenerationOps.apply(base, rules.getTerrain(), server);
            // The amplification log line appears only when a factor is set; the terrain step
            // itself runs either way.
            if (rules.getTerrain().getAmplificationFactor() != null) {
                AllaLiaMod.LOGGER.info("[allalia] Applied terrain amplify=" + rules.getTerrain().getAmplificationFactor());
            }
        }

        // Ores
        if (gen.isApplyOreRules() && rules.getOres() != null) {
            base = OreGenerationOps.apply(base, rules.getOres(), server);
            AllaLiaMod.LOGGER.info("[allalia] Applied ore generation rules " + rules.getOres().getMultiply());
        }

        // Structures
        if (gen.isApplyStructureRules() && rules.getStructures() != null) {
            base = StructureGenerationOps.apply(base, rules.getStructures(), server);
            AllaLiaMod.LOGGER.info("[allalia] Applied structure rules (none=" + rules.getStructures().isNone() + ")");
        }

        // If no gate is open and no forced biome is set, this is the original base.
        return base;
    }

    /**
     * The hint is never applied, only logged: at warn level when best-effort is off and
     * incompatible-generator logging is on, otherwise at info level when either logging flag is
     * on.
     */
    private static void maybeLogThirdParty(WorldProfile profile) {
        if (profile == null || profile.getThirdPartyHint() == null) return;
        CompatConfig compat = AllaLiaMod.getConfig().getCompat();
        if (!compat.isThirdPartyGeneratorBestEffort()) {
            if (compat.isLogIncompatibleGenerators()) {
                AllaLiaMod.LOGGER.warn("[allalia] Third-party generator hint ignored " +
                        "(compat.third_party_generator_best_effort=false): " +
                        profile.getThirdPartyHint().getModId() + " / " +
                        profile.getThirdPartyHint().getGeneratorId());
            }
            // With best-effort off, the info message below is skipped even under verbose logging.
            return;
        }
        // best-effort: log but never auto-apply
        if (compat.isLogIncompatibleGenerators() || AllaLiaMod.getConfig().isVerboseLogging()) {
            AllaLiaMod.LOGGER.info("[allalia] WorldProfile has third-party hint: " +
                    profile.getThirdPartyHint().getModId() + " / " +
                    profile.getThirdPartyHint().getGeneratorId() +
                    " — compatibility best-effort");
        }
    }
}
