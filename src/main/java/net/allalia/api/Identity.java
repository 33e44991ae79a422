package net.allalia.api;

/**
 * Canonical constants for the mod.
 */
public final class Identity {

    /**
     * Holds constants only. DimensionId uses MOD_ID as its default namespace.
     */
    private Identity() {}

    /** Mod identifier. */
    public static final String MOD_ID = "allalia";

    /** Default root command literal. */
    public static final String COMMAND_ROOT = "allalia";

    /** Default name of the canonical TOML config file. */
    public static final String CONFIG_FILE = "allalia-config.toml";

    /** Legacy JSON config name. */
    public static final String CONFIG_FILE_LEGACY_JSON = "allalia-config.json";

    /** Persistence folder name. */
    public static final String PERSISTENCE_FOLDER = "allalia";

    /** Lang key prefix. */
    public static final String LANG_PREFIX = "allalia";
}
