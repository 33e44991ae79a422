/*
 * Holds a dimension id, seed and chunk generator as an immutable record; swapping the generator
 * returns a new record.
 */
package net.allalia.impl.ext;

import net.allalia.api.ext.GenerationContext;

/**
 * Default record-backed implementation of {@link GenerationContext}.
 */
public record GenerationContextImpl(String dimensionId, long seed, Object chunkGenerator)
        implements GenerationContext {

    @Override
    public GenerationContext withChunkGenerator(Object generator) {
        // Copies dimensionId and seed unchanged and leaves this instance untouched.
        return new GenerationContextImpl(dimensionId, seed, generator);
    }
}
