/*
 * Holds a maxSimultaneous count and mod-quota settings, stored as given with no range checks and
 * read back through getters.
 */
package net.allalia.config;

public final class DimensionLimitsConfig {

    private final int maxSimultaneous;
    private final boolean allowModQuotaOverride;
    private final boolean requireRegisterModForApi;
    private final int defaultModQuota;

    /**
     * The shorter forms set allowModQuotaOverride to true, requireRegisterModForApi to false and
     * defaultModQuota to 5, the same values bareDefaults passes.
     */
    public DimensionLimitsConfig(int maxSimultaneous) {
        this(maxSimultaneous, true, false, 5);
    }

    public DimensionLimitsConfig(int maxSimultaneous, boolean allowModQuotaOverride) {
        this(maxSimultaneous, allowModQuotaOverride, false, 5);
    }

    public DimensionLimitsConfig(int maxSimultaneous, boolean allowModQuotaOverride,
                                  boolean requireRegisterModForApi, int defaultModQuota) {
        this.maxSimultaneous          = maxSimultaneous;
        this.allowModQuotaOverride    = allowModQuotaOverride;
        this.requireRegisterModForApi = requireRegisterModForApi;
        this.defaultModQuota          = defaultModQuota;
    }

    public int getMaxSimultaneous()           { return maxSimultaneous; }
    public boolean isAllowModQuotaOverride()  { return allowModQuotaOverride; }
    public boolean isRequireRegisterModForApi(){ return requireRegisterModForApi; }
    public int getDefaultModQuota()           { return defaultModQuota; }
}
