package net.allalia.config;

/** Namespace visibility -- config section {@code "visibility"}. */
public final class VisibilityConfig {
    private final boolean allowCrossModVisibility;
    private final boolean commandsSeeAllNamespaces;

    /** Construct from raw values ({@code commandsSeeAllNamespaces} defaults true). */
    public VisibilityConfig(boolean allowCrossModVisibility) {
        // The one-argument form keeps commands able to reach every namespace, even when cross-mod
        // visibility is off.
        this(allowCrossModVisibility, true);
    }

    /**
     * The two flags are independent; command reach does not follow cross-mod visibility.
     */
    public VisibilityConfig(boolean allowCrossModVisibility, boolean commandsSeeAllNamespaces) {
        this.allowCrossModVisibility = allowCrossModVisibility;
        this.commandsSeeAllNamespaces = commandsSeeAllNamespaces;
    }

    /** Whether dimensions of other namespaces are visible by name. */
    public boolean isAllowCrossModVisibility() {
        return allowCrossModVisibility;
    }

    /** Whether operator commands may target any namespace on the server. */
    public boolean isCommandsSeeAllNamespaces() {
        return commandsSeeAllNamespaces;
    }

}
