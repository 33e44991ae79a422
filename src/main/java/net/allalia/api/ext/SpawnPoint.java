package net.allalia.api.ext;

/**
 * Integer x, y, z coordinates that SpawnResolver.resolve returns.
 */
public record SpawnPoint(int x, int y, int z) {}
