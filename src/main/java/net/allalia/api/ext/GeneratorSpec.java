package net.allalia.api.ext;

/**
 * The Level-building bundle a generator provider returns. The chunk generator
 * and dimension type are opaque objects; a spec is complete only when both
 * are present.
 */
public record GeneratorSpec(
        String providerId,
        String presetId,
        Object chunkGenerator,
        Object dimensionType) {

    /** Incomplete constructor without chunk generator or dimension type. */
    public GeneratorSpec(String providerId, String presetId) {
        // Both opaque objects stay null, so isComplete() is false for such specs.
        this(providerId, presetId, null, null);
    }

    public boolean isComplete() {
        return chunkGenerator != null && dimensionType != null;
    }
}
