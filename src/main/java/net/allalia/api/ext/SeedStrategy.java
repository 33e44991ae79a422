package net.allalia.api.ext;

import java.util.Set;

public interface SeedStrategy {
    /**
     * Picks a seed from an optional requested value, which may be null, and the set of seeds
     * already used.
     */
    long allocate(Long requestedSeed, Set<Long> usedSeeds);
}
