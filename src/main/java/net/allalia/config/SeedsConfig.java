package net.allalia.config;

/** Seed generation policy -- config section {@code "seeds"}. */
public final class SeedsConfig {
    public static final String POLICY_WARN = "warn";
    public static final String POLICY_REJECT = "reject";

    private final String duplicateExplicitPolicy;
    private final boolean neverReuseOverworldSeed;
    private final boolean preferSecureRandom;

    /** Construct from raw values. Null policy falls back to {@link #POLICY_WARN}. */
    public SeedsConfig(String duplicateExplicitPolicy, boolean neverReuseOverworldSeed, boolean preferSecureRandom) {
        // Only null is replaced. An empty or misspelled policy is kept as given, and it then acts
        // like warn.
        this.duplicateExplicitPolicy = duplicateExplicitPolicy != null ? duplicateExplicitPolicy : POLICY_WARN;
        this.neverReuseOverworldSeed = neverReuseOverworldSeed;
        this.preferSecureRandom = preferSecureRandom;
    }

    /** Raw policy string from config. */
    public String getDuplicateExplicitPolicy() {
        return duplicateExplicitPolicy;
    }

    /** Whether duplicate explicit seeds are rejected outright. */
    public boolean isRejectDuplicateExplicit() {
        // Case-insensitive: "REJECT" and "Reject" both reject. Every other value, including
        // "warn", means duplicates are not rejected.
        return POLICY_REJECT.equalsIgnoreCase(duplicateExplicitPolicy);
    }

    /** Whether seeds matching the overworld level seed are rejected. */
    public boolean isNeverReuseOverworldSeed() {
        return neverReuseOverworldSeed;
    }

    /** Whether seed generation may use SecureRandom. */
    public boolean isPreferSecureRandom() {
        return preferSecureRandom;
    }

}
