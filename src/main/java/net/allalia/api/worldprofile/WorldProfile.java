/*
 * Pairs a preset with optional generation rules and an optional third-party generator hint.
 */
package net.allalia.api.worldprofile;

/**
 * Immutable profile that describes world-generation behavior requested by a mod.
 */
public final class WorldProfile {

    private final WorldPreset preset;
    private final GenerationRules rules;
    private final ThirdPartyGeneratorHint thirdPartyHint;

    /**
     * Package-private, so code outside this package gets instances through builder(); rules and
     * hint are stored as given and may be null.
     */
    WorldProfile(WorldPreset preset, GenerationRules rules, ThirdPartyGeneratorHint thirdPartyHint) {
        this.preset = preset;
        this.rules = rules;
        this.thirdPartyHint = thirdPartyHint;
    }

    public WorldPreset getPreset() {
        return preset;
    }

    public GenerationRules getRules() {
        return rules;
    }

    public ThirdPartyGeneratorHint getThirdPartyHint() {
        return thirdPartyHint;
    }

    public static WorldProfileBuilder builder() {
        return new WorldProfileBuilder();
    }
}
