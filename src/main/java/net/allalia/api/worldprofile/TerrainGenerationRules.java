/*
 * Holds optional terrain tweaks, an amplification factor and on/off switches for caves and
 * aquifers, each stored boxed so null means the setting was never given.
 */
package net.allalia.api.worldprofile;

public final class TerrainGenerationRules {

    private final Float amplificationFactor;
    private final Boolean enableCaves;
    private final Boolean enableAquifer;

    /**
     * Values are stored as given with no range check, so a zero or negative factor passes through.
     */
    private TerrainGenerationRules(Float amplificationFactor, Boolean enableCaves, Boolean enableAquifer) {
        this.amplificationFactor = amplificationFactor;
        this.enableCaves = enableCaves;
        this.enableAquifer = enableAquifer;
    }

    public Float getAmplificationFactor() { return amplificationFactor; }
    public Boolean getEnableCaves() { return enableCaves; }
    public Boolean getEnableAquifer() { return enableAquifer; }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private Float amplificationFactor;
        private Boolean enableCaves;
        private Boolean enableAquifer;

        private Builder() { }

        /**
         * Primitive arguments are boxed here; builder().enableCaves(false).build() yields FALSE
         * for caves and null for the factor and aquifers.
         */
        public Builder amplificationFactor(float factor) { this.amplificationFactor = factor; return this; }
        public Builder enableCaves(boolean enable) { this.enableCaves = enable; return this; }
        public Builder enableAquifer(boolean enable) { this.enableAquifer = enable; return this; }

        public TerrainGenerationRules build() {
            return new TerrainGenerationRules(amplificationFactor, enableCaves, enableAquifer);
        }
    }
}
