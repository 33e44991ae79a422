/*
 * Holds four fixed debug flags, each set through one of three constructors and returned unchanged
 * by its getter.
 */
package net.allalia.config;

/**
 * Immutable debug flags. Through AllaLiaConfig's short constructors, logOperations,
 * verboseLogging and tpVoidPlatform also set the logging and teleport sections.
 */
public final class DebugConfig {

    private final boolean logOperations;
    private final boolean verboseLogging;
    private final boolean tpVoidPlatform;
    private final boolean compatSelfCheck;

    /**
     * The shorter forms set tpVoidPlatform and compatSelfCheck to true when they are not passed.
     * So DebugConfig(false, false) still sets the void-platform flag in the teleport section on
     * the short AllaLiaConfig path.
     */
    public DebugConfig(boolean logOperations, boolean verboseLogging) {
        this(logOperations, verboseLogging, true, true);
    }

    public DebugConfig(boolean logOperations, boolean verboseLogging, boolean tpVoidPlatform) {
        this(logOperations, verboseLogging, tpVoidPlatform, true);
    }

    public DebugConfig(boolean logOperations, boolean verboseLogging,
                       boolean tpVoidPlatform, boolean compatSelfCheck) {
        this.logOperations  = logOperations;
        this.verboseLogging = verboseLogging;
        this.tpVoidPlatform = tpVoidPlatform;
        this.compatSelfCheck = compatSelfCheck;
    }

    public boolean isLogOperations()  { return logOperations; }
    public boolean isVerboseLogging() { return verboseLogging; }
    public boolean isTpVoidPlatform() { return tpVoidPlatform; }
    public boolean isCompatSelfCheck(){ return compatSelfCheck; }
}
