package net.allalia.api.ext;

/**
 * In-progress generation the rule applicators operate on, plus an optional
 * chunk generator carried as an opaque object.
 */
public interface GenerationContext {
    String dimensionId();

    long seed();

    /**
     * Defaults carry no generator: withChunkGenerator returns this unchanged unless overridden.
     */
    default Object chunkGenerator() {
        return null;
    }

    default GenerationContext withChunkGenerator(Object generator) {
        return this;
    }
}
