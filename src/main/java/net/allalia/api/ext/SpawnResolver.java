package net.allalia.api.ext;

/**
 * Resolves a spawn point per request; platform building does nothing unless overridden.
 */
public interface SpawnResolver {
    SpawnPoint resolve(SpawnRequest request);
    default void buildStarterPlatform(SpawnRequest request) {}
}
