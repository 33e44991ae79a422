package net.allalia.impl;

import java.security.SecureRandom;
import java.util.Random;
import java.util.Set;
import java.util.function.LongSupplier;

import net.allalia.AllaLiaMod;

/**
 * Seed allocation logic.
 * 
 * Uses {@link SecureRandom} by default; the config "prefer_secure_random" switch
 * can select {@code new Random().nextLong()} instead.
 */
public final class SeedAllocator {

    /**
     * Upper bound on random draws, so a forbidden set that covers most results cannot loop
     * forever.
     */
    private static final int MAX_ATTEMPTS = 64;

    private SeedAllocator() {}

    /**
     * Allocate a seed. If {@code explicitSeed != null}, return it as-is.
     * Otherwise, generate random seeds until one is found that is not
     * in {@code forbidden}.
     *
     * <p>Reads {@code preferSecureRandom} from config (defaults to {@code true}).
     * Use {@link #allocate(Long, Set, boolean)} to explicitly pass the preference.
     *
     * @param explicitSeed  user-specified seed, or null to auto-generate
     * @param forbidden     set of seeds that must be avoided
     * @return the selected seed
     */
    public static long allocate(Long explicitSeed, Set<Long> forbidden) {
        boolean preferSecure = true; // safe fallback if mod not loaded
        // An IllegalStateException from the config lookup leaves the secure default in place, so
        // this also works before the mod config is available.
        try {
            preferSecure = AllaLiaMod.getConfig().getSeeds().isPreferSecureRandom();
        } catch (IllegalStateException ignored) {}
        return allocate(explicitSeed, forbidden, preferSecure);
    }

    /**
     * Allocate a seed with an explicit choice of random source.
     */
    public static long allocate(Long explicitSeed, Set<Long> forbidden, boolean preferSecureRandom) {
        // An explicit seed wins even if it appears in forbidden; the set is only consulted for
        // generated seeds.
        if (explicitSeed != null) {
            return explicitSeed;
        }

        LongSupplier rng;

        if (preferSecureRandom) {
            SecureRandom sr = new SecureRandom();
            rng = sr::nextLong;
        } else {
            Random r = new Random();
            rng = r::nextLong;
        }

        // The initial 0 is never returned: MAX_ATTEMPTS is positive, so the loop always draws at
        // least once.
        long candidate = 0;
        for (int i = 0; i < MAX_ATTEMPTS; i++) {
            candidate = rng.getAsLong();
            if (!forbidden.contains(candidate)) {
                return candidate;
            }
        }

        // After 64 colliding draws the returned seed is in forbidden, so callers must tolerate a
        // duplicate.
        AllaLiaMod.LOGGER.warn(
                "[allalia] Could not find unique seed after {} attempts; using last candidate",
                MAX_ATTEMPTS
        );

        return candidate;
    }
}
