package net.allalia.config;

/** Performance tuning -- config section {@code "performance"}. */
public final class PerformanceConfig {
    /**
     * Immutable; a changed setting needs a new instance, since nothing here can be reassigned.
     */
    private final boolean parallelBootstrap;

    /** Construct from raw values. */
    public PerformanceConfig(boolean parallelBootstrap) {
        this.parallelBootstrap = parallelBootstrap;
    }

    /** Whether dimension worlds are bootstrapped in parallel. */
    public boolean isParallelBootstrap() {
        return parallelBootstrap;
    }

}
