package net.allalia.api.ext;

/**
 * Dimension id and seed passed to SpawnResolver for resolution.
 */
public record SpawnRequest(String dimensionId, long seed) {}
