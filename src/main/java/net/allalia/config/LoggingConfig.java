package net.allalia.config;

/**
 * The first two flags are also filled from DebugConfig by the short AllaLiaConfig constructors.
 * On that path the last two always take the defaults (true, true).
 */
public final class LoggingConfig {

    private final boolean logOperations;
    private final boolean verboseLogging;
    private final boolean logLifecycleEvents;
    private final boolean logAccessDenials;

    public LoggingConfig(boolean logOperations, boolean verboseLogging,
                         boolean logLifecycleEvents, boolean logAccessDenials) {
        this.logOperations       = logOperations;
        this.verboseLogging      = verboseLogging;
        this.logLifecycleEvents  = logLifecycleEvents;
        this.logAccessDenials    = logAccessDenials;
    }

    public boolean isLogOperations()      { return logOperations; }
    public boolean isVerboseLogging()     { return verboseLogging; }
    public boolean isLogLifecycleEvents() { return logLifecycleEvents; }
    public boolean isLogAccessDenials()   { return logAccessDenials; }
}
