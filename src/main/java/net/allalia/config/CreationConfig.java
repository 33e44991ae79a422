/*
 * Holds creation defaults: a preset name, a structures mode, two flags, and id rules made of a
 * maximum length and a pattern string. Null strings are replaced with fixed fallbacks. Other
 * values, maxIdLength included, are stored without range checks.
 */
package net.allalia.config;

public final class CreationConfig {

    /**
     * The constructor does not compare defaultStructures against these three constants, so any
     * non-null string is stored.
     */
    public static final String STRUCTURES_PRESET  = "preset";
    public static final String STRUCTURES_NONE    = "none";
    public static final String STRUCTURES_VANILLA = "vanilla";

    private final String  defaultPreset;
    private final String  defaultStructures;
    private final boolean defaultNoOceans;
    private final boolean allowWorldTypeFallback;
    private final int     maxIdLength;
    private final String  idPattern;

    public CreationConfig(String defaultPreset, String defaultStructures,
                          boolean defaultNoOceans, boolean allowWorldTypeFallback,
                          int maxIdLength, String idPattern) {
        // The fallbacks here duplicate the defaults in bareDefaults and ConfigDefaults.
        this.defaultPreset          = defaultPreset == null ? "SURVIVAL" : defaultPreset;
        this.defaultStructures      = defaultStructures == null ? STRUCTURES_PRESET : defaultStructures;
        this.defaultNoOceans        = defaultNoOceans;
        this.allowWorldTypeFallback = allowWorldTypeFallback;
        this.maxIdLength            = maxIdLength;
        // The pattern is kept as a string and not compiled here, so a malformed expression is not
        // detected at construction.
        this.idPattern              = idPattern == null ? "^[a-z0-9/._-]+$" : idPattern;
    }

    public String  getDefaultPreset()          { return defaultPreset; }
    public String  getDefaultStructures()      { return defaultStructures; }
    public boolean isDefaultNoOceans()         { return defaultNoOceans; }
    public boolean isAllowWorldTypeFallback()  { return allowWorldTypeFallback; }
    public int     getMaxIdLength()            { return maxIdLength; }
    public String  getIdPattern()              { return idPattern; }
}
