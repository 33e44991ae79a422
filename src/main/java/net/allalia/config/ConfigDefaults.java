package net.allalia.config;

/**
 * Static factory only; the private constructor prevents instances.
 */
public final class ConfigDefaults {

    private ConfigDefaults() {}

    /**
     * These values mirror AllaLiaConfig.bareDefaults(), so keep the two lists in step. The
     * public constructor rebuilds a default set, but none of it is used because every argument
     * here is non-null.
     */
    public static AllaLiaConfig create() {
        return new AllaLiaConfig(
                new CommandConfig(false, true,
                        1, false, CommandConfig.defaultOpLevels()),
                new DimensionLimitsConfig(10, true, false, 5),
                new VisibilityConfig(false, true),
                new DebugConfig(true, false, true, true),
                new LanguageConfig("en_us"),
                new LoggingConfig(true, false, true, true),
                new AccessDefaultsConfig("OPEN", false, false, true, true),
                new PersistenceConfig(true, true, true, true, true),
                new SeedsConfig("warn", true, true),
                new CreationConfig("SURVIVAL", "preset", false, true, 64, "^[a-z0-9/._-]+$"),
                new GenerationConfig(true, true, true, true, true),
                new TeleportConfig(100, 101, true, 3, true, 32, "minecraft:overworld"),
                new LifecycleConfig(true, false, true, false),
                new InspectionConfig(true, true, true, false),
                new SafetyConfig(true, true, true),
                new ApiConfig(true, true, false, true),
                new CompatConfig(true, true),
                new PerformanceConfig(false)
        );
    }
}
