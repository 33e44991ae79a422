package net.allalia.registry;

import java.util.Collection;

/** Works out the global limit on loaded managed dimensions. */
public final class QuotaCaps {

    private QuotaCaps() {}

    /**
     * Returns the global cap, negative for none. A negative global max stays unlimited. With mod
     * quota override on, the cap is the larger of the global max and the sum of the registered
     * mods' quotas; with it off, the global max alone.
     */
    public static int effectiveGlobalCap(boolean allowModQuotaOverride, int globalMax,
                                         Collection<ModDimensionScope> scopes) {
        if (globalMax < 0 || !allowModQuotaOverride) {
            return globalMax;
        }
        long sum = 0;
        for (ModDimensionScope scope : scopes) {
            sum += scope.getMaxDimensions();
        }
        return (int) Math.min(Math.max(globalMax, sum), Integer.MAX_VALUE);
    }
}
