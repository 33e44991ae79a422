/*
 * Immutable biome restriction held as a list of biome ID strings, where an empty list means
 * unrestricted; instances come only from the two factories.
 */
package net.allalia.api;

import java.util.Collections;
import java.util.List;

public final class BiomeConfig {

    private final List<String> allowedBiomeIds;

    private BiomeConfig(List<String> allowedBiomeIds) {
        // Null becomes an empty list and other lists are copied, so whitelist(null) or
        // whitelist(List.of()) ends up unrestricted like all(). List.copyOf throws
        // NullPointerException on a null element.
        this.allowedBiomeIds = allowedBiomeIds == null ? List.of() : List.copyOf(allowedBiomeIds);
    }

    // ------------------------------------------------------------------
    // Factories
    // ------------------------------------------------------------------

    /** Dimension is not restricted to any biome list. */
    public static BiomeConfig all() {
        return new BiomeConfig(List.of());
    }

    /** Dimension is restricted to the given biome IDs. */
    public static BiomeConfig whitelist(List<String> biomeIds) {
        return new BiomeConfig(biomeIds);
    }

    // ------------------------------------------------------------------
    // Accessors
    // ------------------------------------------------------------------

    public List<String> getAllowedBiomeIds() {
        return Collections.unmodifiableList(allowedBiomeIds);
    }

    public boolean isWhitelistRestricted() {
        return !allowedBiomeIds.isEmpty();
    }
}
