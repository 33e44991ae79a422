/*
 * Turns a WorldProfile's preset into a chunk generator and a dimension type holder, plus the
 * settings holder used to build the generator for the noise-style presets, all looked up from the
 * server's live registries on each call. resolve reads only the profile's preset, treating null as
 * SURVIVAL, and switches on it. Each branch builds its generator from lookups fetched once at the
 * top and wraps the pieces in FabricPresetResult. Callers can pass that result's settings on, so a
 * generator later rebuilt with another biome source keeps the same settings. CUSTOM yields null,
 * and any other preset value without a case is resolved as SURVIVAL.
 */
package net.allalia.fabric.impl;

import net.allalia.api.worldprofile.WorldPreset;
import net.allalia.api.worldprofile.WorldProfile;
import net.minecraft.server.MinecraftServer;

/**
 * Resolves a {@link WorldPreset} to the matching Fabric/Mojang objects needed to
 * build a dimension.
 *
 * <p>Biome access is <strong>live</strong>: the lookups come from the server's registries,
 * so biomes loaded via server datapacks are included.
 */
public final class FabricPresetResolver {

    /** Holds chunk generator, dimension type, and the chunk gen settings entry. */
    public static final class FabricPresetResult {
        /**
         * All three fields are final and set only in the three-argument constructor;
         * chunkGeneratorSettings may be null, as the SKYBLOCK branch passes explicitly.
         */
        private final net.minecraft.class_2794 chunkGenerator;
        private final net.minecraft.class_6880<net.minecraft.class_2874> dimensionType;
        private final net.minecraft.class_6880<net.minecraft.class_5284> chunkGeneratorSettings;

        public FabricPresetResult(
                net.minecraft.class_2794 chunkGenerator,
                net.minecraft.class_6880<net.minecraft.class_2874> dimensionType) {
            // Delegates with null settings, so getChunkGeneratorSettings returns null for results
            // built this way.
            this(chunkGenerator, dimensionType, null);
        }

        public FabricPresetResult(
                net.minecraft.class_2794 chunkGenerator,
                net.minecraft.class_6880<net.minecraft.class_2874> dimensionType,
                net.minecraft.class_6880<net.minecraft.class_5284> chunkGeneratorSettings) {
            this.chunkGenerator = chunkGenerator;
            this.dimensionType = dimensionType;
            this.chunkGeneratorSettings = chunkGeneratorSettings;
        }

        public net.minecraft.class_2794 getChunkGenerator() { return chunkGenerator; }
        public net.minecraft.class_6880<net.minecraft.class_2874> getDimensionType() { return dimensionType; }

        /** Chunk gen settings for noise-based presets; null for flat. */
        public net.minecraft.class_6880<net.minecraft.class_5284> getChunkGeneratorSettings() {
            return chunkGeneratorSettings;
        }
    }

    /**
     * Resolves a {@link FabricPresetResult} for the given server+profile+seed.
     * Returns {@code null} if the preset is CUSTOM.
     */
    public static FabricPresetResult resolve(MinecraftServer server, WorldProfile profile, long seed) {
        WorldPreset preset = profile.getPreset();
        // Because a null preset becomes SURVIVAL here, CUSTOM is the only way resolve returns
        // null.
        if (preset == null) preset = WorldPreset.SURVIVAL;

        // All three lookups come from the same server registry access on each call, so entries
        // added by datapacks are seen. biomeLookup is used only by SKYBLOCK, chunkGenLookup only
        // by the three noise-style branches.
        net.minecraft.class_7871<net.minecraft.class_1959> biomeLookup =
                server.method_30611().method_46762(net.minecraft.class_7924.field_41236);
        net.minecraft.class_7225.class_7226<net.minecraft.class_5284> chunkGenLookup =
                server.method_30611().method_46762(net.minecraft.class_7924.field_41243);
        net.minecraft.class_7225.class_7226<net.minecraft.class_2874> dimensionTypeLookup =
                server.method_30611().method_46762(net.minecraft.class_7924.field_41241);

        switch (preset) {
            case SURVIVAL: {
                // The biome source comes from a holder fetched by a fixed key from another
                // registry. The same lines repeat in AMPLIFIED and CAVE, so those three branches
                // share this biome source setup.
                net.minecraft.class_6880<net.minecraft.class_8197> overworldPreset =
                        server.method_30611().method_46762(net.minecraft.class_7924.field_43089)
                                .method_46747(net.minecraft.class_8198.field_42992);
                net.minecraft.class_1966 biomeSource =
                        net.minecraft.class_4766.method_49503(overworldPreset);
                // This one settings holder is both given to the generator and returned in the
                // result, so later callers get the exact holder that built gen.
                net.minecraft.class_6880<net.minecraft.class_5284> settings =
                        chunkGenLookup.method_46747(net.minecraft.class_5284.field_26355);
                net.minecraft.class_2794 gen = new net.minecraft.class_3754(biomeSource, settings);
                net.minecraft.class_6880.class_6883<net.minecraft.class_2874> dimType =
                        dimensionTypeLookup.method_46747(net.minecraft.class_7134.field_37666);
                return new FabricPresetResult(gen, dimType, settings);
            }

            case AMPLIFIED: {
                net.minecraft.class_6880<net.minecraft.class_8197> overworldPreset =
                        server.method_30611().method_46762(net.minecraft.class_7924.field_43089)
                                .method_46747(net.minecraft.class_8198.field_42992);
                net.minecraft.class_1966 biomeSource =
                        net.minecraft.class_4766.method_49503(overworldPreset);
                // Only this settings key differs from SURVIVAL; the biome source and the dimension
                // type key are identical.
                net.minecraft.class_6880<net.minecraft.class_5284> settings =
                        chunkGenLookup.method_46747(net.minecraft.class_5284.field_26356);
                net.minecraft.class_2794 gen = new net.minecraft.class_3754(biomeSource, settings);
                net.minecraft.class_6880.class_6883<net.minecraft.class_2874> dimType =
                        dimensionTypeLookup.method_46747(net.minecraft.class_7134.field_37666);
                return new FabricPresetResult(gen, dimType, settings);
            }

            case SKYBLOCK: {
                net.minecraft.class_6880<net.minecraft.class_1959> plains =
                        biomeLookup.method_46747(net.minecraft.class_1972.field_9451);
                net.minecraft.class_1966 biomeSource = new net.minecraft.class_1992(plains);
                // The flat config gets an empty Optional and an empty List, with the same plains
                // holder that feeds the biome source above.
                net.minecraft.class_3232 flatConfig = new net.minecraft.class_3232(
                        java.util.Optional.empty(),
                        plains,
                        java.util.List.of());
                net.minecraft.class_2794 gen = new net.minecraft.class_2897(flatConfig);
                net.minecraft.class_6880.class_6883<net.minecraft.class_2874> dimType =
                        dimensionTypeLookup.method_46747(net.minecraft.class_7134.field_37666);
                // Settings are null here, so FabricWorldProfileApplicator skips its biome
                // replacement when given this result's settings.
                return new FabricPresetResult(gen, dimType, null);
            }

            case CAVE: {
                net.minecraft.class_6880<net.minecraft.class_8197> overworldPreset =
                        server.method_30611().method_46762(net.minecraft.class_7924.field_43089)
                                .method_46747(net.minecraft.class_8198.field_42992);
                net.minecraft.class_1966 biomeSource =
                        net.minecraft.class_4766.method_49503(overworldPreset);
                // Both cave keys are in the allalia namespace and must be present in the live
                // registries when resolve runs, for example from a datapack. The other presets use
                // only built-in keys.
                net.minecraft.class_5321<net.minecraft.class_5284> caveSettingsKey =
                        net.minecraft.class_5321.method_29179(
                                net.minecraft.class_7924.field_41243,
                                net.minecraft.class_2960.method_60655(
                                        "allalia", "cave_tall"));
                // Unlike the SURVIVAL and AMPLIFIED branches, this settings key is built at run
                // time from a namespace and path rather than taken from a constant.
                net.minecraft.class_6880<net.minecraft.class_5284> settings =
                        chunkGenLookup.method_46747(caveSettingsKey);
                net.minecraft.class_2794 gen = new net.minecraft.class_3754(biomeSource, settings);
                net.minecraft.class_5321<net.minecraft.class_2874> caveTypeKey =
                        net.minecraft.class_5321.method_29179(
                                net.minecraft.class_7924.field_41241,
                                net.minecraft.class_2960.method_60655("allalia", "cave"));
                // The dimension type also uses a custom key; SURVIVAL, AMPLIFIED and SKYBLOCK all
                // share one built-in dimension type key.
                net.minecraft.class_6880.class_6883<net.minecraft.class_2874> dimType =
                        dimensionTypeLookup.method_46747(caveTypeKey);
                return new FabricPresetResult(gen, dimType, settings);
            }

            // This is the only branch that returns null, so callers must check the result before
            // using its getters.
            case CUSTOM:
                // No built-in generator for CUSTOM.
                return null;

            default:
                // For preset values without a case, this builds a fresh profile holding only
                // SURVIVAL and recurses once. Nothing resolve needs is lost, since it reads only
                // the preset, and the recursion stops because SURVIVAL has its own case.
                return resolve(server, WorldProfile.builder().preset(WorldPreset.SURVIVAL).build(), seed);
        }
    }
}
