/*
 * Immutable spawn overrides: an optional fixed block position and an optional forced biome id,
 * each null when not requested.
 */
package net.allalia.api.worldprofile;

public final class SpawnRules {

    /**
     * Boxed so null means no fixed coordinate; through the builder all three are either null or
     * all set, because fixedPosition writes them together.
     */
    private final Integer fixedX;
    private final Integer fixedY;
    private final Integer fixedZ;
    private final String forceBiome;

    private SpawnRules(Integer fixedX, Integer fixedY, Integer fixedZ, String forceBiome) {
        this.fixedX = fixedX;
        this.fixedY = fixedY;
        this.fixedZ = fixedZ;
        this.forceBiome = forceBiome;
    }

    public Integer getFixedX() { return fixedX; }
    public Integer getFixedY() { return fixedY; }
    public Integer getFixedZ() { return fixedZ; }
    public String getForceBiome() { return forceBiome; }

    public static Builder builder() { return new Builder(); }

    public static final class Builder {
        private Integer fixedX;
        private Integer fixedY;
        private Integer fixedZ;
        private String forceBiome;

        private Builder() { }

        /**
         * Example: fixedPosition(0, 64, 0) makes the getters return 0, 64 and 0; a later call
         * replaces all three.
         */
        public Builder fixedPosition(int x, int y, int z) {
            this.fixedX = x; this.fixedY = y; this.fixedZ = z;
            return this;
        }

        public Builder forceBiome(String biomeId) { this.forceBiome = biomeId; return this; }

        public SpawnRules build() {
            return new SpawnRules(fixedX, fixedY, fixedZ, forceBiome);
        }
    }
}
