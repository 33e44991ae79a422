/*
 * Turns a world profile's preset into the chunk generator, dimension type and generator settings
 * for a new dimension, each looked up in the server's registries. A null preset counts as
 * SURVIVAL. SURVIVAL, AMPLIFIED and CAVE build the same kind of biome source from the same
 * overworld preset entry and differ in their settings key. CAVE also uses its own dimension type.
 * SKYBLOCK hands the plains biome to StructureGenerationOps and carries no settings. CUSTOM
 * returns null instead of a result, and any other preset resolves as SURVIVAL. Results are
 * returned wrapped in PresetResult.
 */
package net.allalia.impl;

import net.allalia.api.worldprofile.WorldPreset;
import net.allalia.api.worldprofile.WorldProfile;
import net.allalia.compat.StructureGenerationOps;
import net.minecraft.class_1959;
import net.minecraft.class_1966;
import net.minecraft.class_1972;
import net.minecraft.class_2794;
import net.minecraft.class_2874;
import net.minecraft.class_2960;
import net.minecraft.class_3232;
import net.minecraft.class_3754;
import net.minecraft.class_4766;
import net.minecraft.class_5284;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7134;
import net.minecraft.class_7225;
import net.minecraft.class_7871;
import net.minecraft.class_7924;
import net.minecraft.class_8197;
import net.minecraft.class_8198;
import net.minecraft.server.MinecraftServer;

public final class PresetResolver {

    /**
     * profile must be non-null, since it is dereferenced before any check.
     */
    public static PresetResult resolve(MinecraftServer server, WorldProfile profile, long seed) {
        WorldPreset preset = profile.getPreset();
        if (preset == null) {
            preset = WorldPreset.SURVIVAL;
        }

        // The three lookups are fetched once and shared by the cases below.
        class_7871<class_1959> biomeLookup = server.method_30611().method_46762(class_7924.field_41236);
        class_7225.class_7226<class_5284> chunkGenLookup = server.method_30611().method_46762(class_7924.field_41243);
        class_7225.class_7226<class_2874> dimensionTypeLookup = server.method_30611().method_46762(class_7924.field_41241);

        switch (preset) {
            case SURVIVAL: {
                class_6880<class_8197> overworldPreset = server.method_30611()
                        .method_46762(class_7924.field_43089)
                        .method_46747(class_8198.field_42992);
                class_1966 biomeSource = class_4766.method_49503(overworldPreset);
                class_6880<class_5284> settings = chunkGenLookup.method_46747(class_5284.field_26355);
                class_2794 gen = new class_3754(biomeSource, settings);
                // SURVIVAL, AMPLIFIED and SKYBLOCK all use the dimension type key field_37666.
                class_6880.class_6883<class_2874> dimType = dimensionTypeLookup.method_46747(class_7134.field_37666);
                return new PresetResult(gen, dimType, settings);
            }

            case AMPLIFIED: {
                class_6880<class_8197> overworldPreset = server.method_30611()
                        .method_46762(class_7924.field_43089)
                        .method_46747(class_8198.field_42992);
                class_1966 biomeSource = class_4766.method_49503(overworldPreset);
                // The only difference from SURVIVAL is the settings key, field_26356 instead of
                // field_26355.
                class_6880<class_5284> settings = chunkGenLookup.method_46747(class_5284.field_26356);
                class_2794 gen = new class_3754(biomeSource, settings);
                class_6880.class_6883<class_2874> dimType = dimensionTypeLookup.method_46747(class_7134.field_37666);
                return new PresetResult(gen, dimType, settings);
            }

            case SKYBLOCK: {
                class_6880<class_1959> plains = biomeLookup.method_46747(class_1972.field_9451);
                // The plains biome holder is passed into the flat config, and the generator is
                // built from that config.
                class_3232 flatConfig = StructureGenerationOps.skyblockConfig(plains);
                class_2794 gen = StructureGenerationOps.skyblockGenerator(flatConfig);
                class_6880.class_6883<class_2874> dimType = dimensionTypeLookup.method_46747(class_7134.field_37666);
                // No generator settings are passed, so getChunkGeneratorSettings returns null for
                // SKYBLOCK.
                return new PresetResult(gen, dimType, null);
            }

            // CAVE needs the entries allalia:cave_tall (generator settings) and allalia:cave
            // (dimension type) to exist in the server's registries. Its default spawn height of
            // 160 is set in DimensionSpawnHelper.
            case CAVE: {
                class_6880<class_8197> overworldPreset = server.method_30611()
                        .method_46762(class_7924.field_43089)
                        .method_46747(class_8198.field_42992);
                class_1966 biomeSource = class_4766.method_49503(overworldPreset);
                // The key is built in the generator settings registry (field_41243), the same
                // registry chunkGenLookup reads.
                class_5321<class_5284> caveSettingsKey = class_5321.method_29179(
                    class_7924.field_41243,
                    class_2960.method_60655("allalia", "cave_tall")
                );
                class_6880<class_5284> settings = chunkGenLookup.method_46747(caveSettingsKey);
                class_2794 gen = new class_3754(biomeSource, settings);
                // The key is built in the dimension type registry (field_41241), the one
                // dimensionTypeLookup reads.
                class_5321<class_2874> caveTypeKey = class_5321.method_29179(
                    class_7924.field_41241,
                    class_2960.method_60655("allalia", "cave")
                );
                class_6880.class_6883<class_2874> dimType = dimensionTypeLookup.method_46747(caveTypeKey);
                return new PresetResult(gen, dimType, settings);
            }

            case CUSTOM:
                // null is the only signal for CUSTOM; no generator or dimension type is produced.
                return null;

            default:
                // Builds a profile holding only SURVIVAL and recurses once; that call lands in the
                // SURVIVAL case, so it can't loop.
                return resolve(server, WorldProfile.builder().preset(WorldPreset.SURVIVAL).build(), seed);
        }
    }

    /**
     * All fields are final and set once. chunkGeneratorSettings is null for SKYBLOCK and whenever
     * the two-argument constructor is used.
     */
    public static final class PresetResult {
        private final class_2794 chunkGenerator;
        private final class_6880<class_2874> dimensionType;
        private final class_6880<class_5284> chunkGeneratorSettings;

        public PresetResult(class_2794 chunkGenerator, class_6880<class_2874> dimensionType) {
            this(chunkGenerator, dimensionType, null);
        }

        public PresetResult(
            class_2794 chunkGenerator,
            class_6880<class_2874> dimensionType,
            class_6880<class_5284> chunkGeneratorSettings
        ) {
            this.chunkGenerator = chunkGenerator;
            this.dimensionType = dimensionType;
            this.chunkGeneratorSettings = chunkGeneratorSettings;
        }

        public class_2794 getChunkGenerator() {
            return chunkGenerator;
        }

        public class_6880<class_2874> getDimensionType() {
            return dimensionType;
        }

        public class_6880<class_5284> getChunkGeneratorSettings() {
            return chunkGeneratorSettings;
        }
    }
}
