/*
 * Input handed to GeneratorProvider.provide: dimension id, preset, custom preset id and seed.
 */
package net.allalia.api.ext;

import net.allalia.api.worldprofile.WorldPreset;

public record GeneratorRequest(
        String dimensionId,
        WorldPreset preset,
        String customPresetId,
        long seed) {}
