/*
 * Collects a preset, generation rules and a third-party hint, then creates a WorldProfile. Each
 * rule-level setter rebuilds a whole GenerationRules: currentRules copies the present rules into a
 * fresh builder, the setter applies one change, and build() stores the new immutable value.
 * Calling rules afterwards discards those changes, while setters called after rules layer on top
 * of it.
 */
package net.allalia.api.worldprofile;

import java.util.Map;

public final class WorldProfileBuilder {

    private WorldPreset preset = WorldPreset.SURVIVAL;
    private GenerationRules rules;
    private ThirdPartyGeneratorHint thirdPartyHint;

    WorldProfileBuilder() { }

    public WorldProfileBuilder preset(WorldPreset preset) {
        // A null preset falls back to SURVIVAL rather than being stored.
        this.preset = preset != null ? preset : WorldPreset.SURVIVAL;
        return this;
    }

    public WorldProfileBuilder biomes(BiomeGenerationRules biomes) {
        this.rules = currentRules().biomes(biomes).build();
        return this;
    }

    public WorldProfileBuilder structures(StructureGenerationRules structures) {
        this.rules = currentRules().structures(structures).build();
        return this;
    }

    public WorldProfileBuilder ores(OreGenerationRules ores) {
        this.rules = currentRules().ores(ores).build();
        return this;
    }

    public WorldProfileBuilder terrain(TerrainGenerationRules terrain) {
        this.rules = currentRules().terrain(terrain).build();
        return this;
    }

    public WorldProfileBuilder spawn(SpawnRules spawn) {
        this.rules = currentRules().spawn(spawn).build();
        return this;
    }

    public WorldProfileBuilder custom(String key, String value) {
        // A blank key makes GenerationRules.Builder throw before the assignment, so the stored
        // rules stay as they were.
        this.rules = currentRules().custom(key, value).build();
        return this;
    }

    public WorldProfileBuilder rules(GenerationRules rules) {
        this.rules = rules;
        return this;
    }

    public WorldProfileBuilder thirdPartyHint(ThirdPartyGeneratorHint hint) {
        this.thirdPartyHint = hint;
        return this;
    }

    /**
     * If no rule setter was called, the profile's rules are null.
     */
    public WorldProfile build() {
        return new WorldProfile(preset, rules, thirdPartyHint);
    }

    private GenerationRules.Builder currentRules() {
        GenerationRules current = rules != null ? rules : GenerationRules.builder().build();
        GenerationRules.Builder builder = GenerationRules.builder()
                .biomes(current.getBiomes())
                .structures(current.getStructures())
                .ores(current.getOres())
                .terrain(current.getTerrain())
                .spawn(current.getSpawn());
        Map<String, String> custom = current.getCustomRules();
        // An empty custom map needs no copy, because the fresh builder already starts empty.
        return custom.isEmpty() ? builder : builder.customRules(custom);
    }
}
