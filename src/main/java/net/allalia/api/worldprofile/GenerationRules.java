/*
 * Groups the biome, structure, ore, terrain and spawn rule objects with a map of free-form string
 * rules into one immutable value built by the nested Builder. The five rule fields are stored as
 * given and stay null when not set; only the custom map gets a default and a copy.
 * WorldProfileBuilder rebuilds this object for each change and reads it back through the getters.
 */
package net.allalia.api.worldprofile;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class GenerationRules {

    private final BiomeGenerationRules biomes;
    private final StructureGenerationRules structures;
    private final OreGenerationRules ores;
    private final TerrainGenerationRules terrain;
    private final SpawnRules spawn;
    private final Map<String, String> customRules;

    private GenerationRules(BiomeGenerationRules biomes,
                            StructureGenerationRules structures,
                            OreGenerationRules ores,
                            TerrainGenerationRules terrain,
                            SpawnRules spawn,
                            Map<String, String> customRules) {
        this.biomes = biomes;
        this.structures = structures;
        this.ores = ores;
        this.terrain = terrain;
        this.spawn = spawn;
        // Map.copyOf throws on a null value, so custom(k, null) fails at build(); it also does not
        // keep the insertion order of the builder's LinkedHashMap.
        this.customRules = customRules == null ? Map.of() : Map.copyOf(customRules);
    }

    public BiomeGenerationRules getBiomes() { return biomes; }
    public StructureGenerationRules getStructures() { return structures; }
    public OreGenerationRules getOres() { return ores; }
    public TerrainGenerationRules getTerrain() { return terrain; }
    public SpawnRules getSpawn() { return spawn; }
    public Map<String, String> getCustomRules() { return Collections.unmodifiableMap(customRules); }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private BiomeGenerationRules biomes;
        private StructureGenerationRules structures;
        private OreGenerationRules ores;
        private TerrainGenerationRules terrain;
        private SpawnRules spawn;
        /**
         * Final and owned by the builder; both custom and customRules write into this map rather
         * than replacing it.
         */
        private final Map<String, String> customRules = new LinkedHashMap<>();

        private Builder() { }

        public Builder biomes(BiomeGenerationRules biomes) { this.biomes = biomes; return this; }
        public Builder structures(StructureGenerationRules structures) { this.structures = structures; return this; }
        public Builder ores(OreGenerationRules ores) { this.ores = ores; return this; }
        public Builder terrain(TerrainGenerationRules terrain) { this.terrain = terrain; return this; }
        public Builder spawn(SpawnRules spawn) { this.spawn = spawn; return this; }

        /**
         * Adds or overwrites one entry; a null, empty or whitespace-only key is rejected at once
         * rather than at build time.
         */
        public Builder custom(String key, String value) {
            if (key == null || key.isBlank()) {
                throw new IllegalArgumentException("key must be non-blank");
            }
            customRules.put(key, value);
            return this;
        }

        /**
         * Replaces every entry collected so far, wiping earlier custom calls; null leaves the map
         * empty.
         */
        public Builder customRules(Map<String, String> rules) {
            customRules.clear();
            if (rules != null) {
                customRules.putAll(rules);
            }
            return this;
        }

        public GenerationRules build() {
            return new GenerationRules(biomes, structures, ores, terrain, spawn, customRules);
        }
    }
}
