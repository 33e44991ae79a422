/*
 * Holds the complete plugin configuration as eighteen section objects, one per field, each
 * returned by its own getter. The public constructors fill any null section from the set that
 * bareDefaults builds, so an instance made through them has no null sections. The shorter
 * constructors go through mergeWithDefaults, which also copies debug flags into the logging and
 * teleport sections before the private copy constructor takes the merged result. withDimensions
 * returns a new instance with one section replaced and every other section shared by reference.
 */
package net.allalia.config;

public final class AllaLiaConfig {

    private final CommandConfig commands;
    private final DimensionLimitsConfig dimensions;
    private final VisibilityConfig visibility;
    private final DebugConfig debug;
    private final LanguageConfig language;

    /**
     * Only the full public constructor sets these sections one by one. The shorter constructors
     * take them from bareDefaults, except logging and teleport, which are derived from debug when
     * it is not null.
     */
    private final LoggingConfig logging;
    private final AccessDefaultsConfig access;
    private final PersistenceConfig persistence;
    private final SeedsConfig seeds;
    private final CreationConfig creation;
    private final GenerationConfig generation;
    private final TeleportConfig teleport;
    private final LifecycleConfig lifecycle;
    private final InspectionConfig inspection;
    private final SafetyConfig safety;
    private final ApiConfig api;
    private final CompatConfig compat;
    private final PerformanceConfig performance;

    /**
     * Visibility and language take their defaults. The call still goes through the five-argument
     * path, so the debug flags reach logging and teleport.
     */
    public AllaLiaConfig(CommandConfig commands, DimensionLimitsConfig dimensions, DebugConfig debug) {
        this(commands, dimensions, null, debug, null);
    }

    public AllaLiaConfig(CommandConfig commands, DimensionLimitsConfig dimensions,
                            VisibilityConfig visibility, DebugConfig debug) {
        this(commands, dimensions, visibility, debug, null);
    }

    /**
     * The merge runs in a static helper because nothing may run before a this(...) call. The copy
     * constructor then takes the merged fields.
     */
    public AllaLiaConfig(CommandConfig commands, DimensionLimitsConfig dimensions,
                            VisibilityConfig visibility, DebugConfig debug,
                            LanguageConfig language) {
        this(mergeWithDefaults(commands, dimensions, visibility, debug, language));
    }

    /**
     * Builds a whole default set on every call, even when no argument is null, and uses it only
     * for arguments passed as null. Arguments are taken as given, so on this path debug does not
     * change logging or teleport.
     */
    public AllaLiaConfig(CommandConfig commands, DimensionLimitsConfig dimensions,
                            VisibilityConfig visibility, DebugConfig debug,
                            LanguageConfig language,
                            LoggingConfig logging, AccessDefaultsConfig access,
                            PersistenceConfig persistence, SeedsConfig seeds,
                            CreationConfig creation, GenerationConfig generation,
                            TeleportConfig teleport, LifecycleConfig lifecycle,
                            InspectionConfig inspection, SafetyConfig safety,
                            ApiConfig api, CompatConfig compat,
                            PerformanceConfig performance) {
        AllaLiaConfig d = bareDefaults();
        this.commands    = commands != null ? commands : d.commands;
        this.dimensions  = dimensions != null ? dimensions : d.dimensions;
        this.visibility  = visibility != null ? visibility : d.visibility;
        this.debug       = debug != null ? debug : d.debug;
        this.language    = language != null ? language : d.language;
        this.logging     = logging != null ? logging : d.logging;
        this.access      = access != null ? access : d.access;
        this.persistence = persistence != null ? persistence : d.persistence;
        this.seeds       = seeds != null ? seeds : d.seeds;
        this.creation    = creation != null ? creation : d.creation;
        this.generation  = generation != null ? generation : d.generation;
        this.teleport    = teleport != null ? teleport : d.teleport;
        this.lifecycle   = lifecycle != null ? lifecycle : d.lifecycle;
        this.inspection  = inspection != null ? inspection : d.inspection;
        this.safety      = safety != null ? safety : d.safety;
        this.api         = api != null ? api : d.api;
        this.compat      = compat != null ? compat : d.compat;
        this.performance = performance != null ? performance : d.performance;
    }

    /**
     * Shares the other instance's section objects instead of copying them.
     */
    private AllaLiaConfig(AllaLiaConfig other) {
        this.commands    = other.commands;
        this.dimensions  = other.dimensions;
        this.visibility  = other.visibility;
        this.debug       = other.debug;
        this.language    = other.language;
        this.logging     = other.logging;
        this.access      = other.access;
        this.persistence = other.persistence;
        this.seeds       = other.seeds;
        this.creation    = other.creation;
        this.generation  = other.generation;
        this.teleport    = other.teleport;
        this.lifecycle   = other.lifecycle;
        this.inspection  = other.inspection;
        this.safety      = other.safety;
        this.api         = other.api;
        this.compat      = other.compat;
        this.performance = other.performance;
    }

    /**
     * Every fallback section comes from here. It calls the private constructor, because the public
     * full constructor calls bareDefaults itself and would recurse without end.
     */
    private static AllaLiaConfig bareDefaults() {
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
                new PerformanceConfig(false),
                true
        );
    }

    /**
     * Stores every argument without checks, nulls included. The identity flag is never read. It
     * exists only to give this constructor a signature distinct from the public one with the same
     * eighteen section types.
     */
    private AllaLiaConfig(CommandConfig commands, DimensionLimitsConfig dimensions,
                             VisibilityConfig visibility, DebugConfig debug,
                             LanguageConfig language,
                             LoggingConfig logging, AccessDefaultsConfig access,
                             PersistenceConfig persistence, SeedsConfig seeds,
                             CreationConfig creation, GenerationConfig generation,
                             TeleportConfig teleport, LifecycleConfig lifecycle,
                             InspectionConfig inspection, SafetyConfig safety,
                             ApiConfig api, CompatConfig compat,
                             PerformanceConfig performance, boolean identity) {
        this.commands    = commands;
        this.dimensions  = dimensions;
        this.visibility  = visibility;
        this.debug       = debug;
        this.language    = language;
        this.logging     = logging;
        this.access      = access;
        this.persistence = persistence;
        this.seeds       = seeds;
        this.creation    = creation;
        this.generation  = generation;
        this.teleport    = teleport;
        this.lifecycle   = lifecycle;
        this.inspection  = inspection;
        this.safety      = safety;
        this.api         = api;
        this.compat      = compat;
        this.performance = performance;
    }

    /**
     * Example: DebugConfig(false, true) sets tpVoidPlatform to true, so logging becomes
     * LoggingConfig(false, true, true, true) and teleport takes void-platform true from debug.
     * With a null debug, debug, logging and teleport are all the default objects.
     */
    private static AllaLiaConfig mergeWithDefaults(CommandConfig commands,
                                                       DimensionLimitsConfig dimensions,
                                                       VisibilityConfig visibility,
                                                       DebugConfig debug, LanguageConfig language) {
        AllaLiaConfig d = bareDefaults();
        LoggingConfig logging = debug != null
                ? new LoggingConfig(debug.isLogOperations(), debug.isVerboseLogging(),
                        d.logging.isLogLifecycleEvents(), d.logging.isLogAccessDenials())
                : d.logging;
        // Only the void-platform flag comes from debug. The other six teleport values are copied
        // from the defaults.
        TeleportConfig teleport = debug != null
                ? new TeleportConfig(d.teleport.getSkyblockPlatformY(), d.teleport.getSkyblockSpawnY(),
                        debug.isTpVoidPlatform(), d.teleport.getVoidPlatformSize(),
                        d.teleport.isSearchSafeSpawn(), d.teleport.getMaxSpawnSearchRadius(),
                        d.teleport.getEvacuateTarget())
                : d.teleport;
        DebugConfig dbg = debug != null ? debug : d.debug;
        return new AllaLiaConfig(
                commands != null ? commands : d.commands,
                dimensions != null ? dimensions : d.dimensions,
                visibility != null ? visibility : d.visibility,
                dbg,
                language != null ? language : d.language,
                logging, d.access, d.persistence, d.seeds, d.creation,
                d.generation, teleport, d.lifecycle, d.inspection,
                d.safety, d.api, d.compat, d.performance, true);
    }

    /**
     * Copies every current section by reference and replaces only dimensions. Because it uses the
     * private constructor, the argument is stored as given, and the null fallback of the public
     * constructors does not apply.
     */
    public AllaLiaConfig withDimensions(DimensionLimitsConfig dimensions) {
        return new AllaLiaConfig(commands, dimensions, visibility, debug, language,
                logging, access, persistence, seeds, creation, generation,
                teleport, lifecycle, inspection, safety, api, compat, performance, true);
    }

    public CommandConfig getCommands()           { return commands; }
    public DimensionLimitsConfig getDimensions() { return dimensions; }
    public VisibilityConfig getVisibility()      { return visibility; }
    public DebugConfig getDebug()                { return debug; }
    public LanguageConfig getLanguage()          { return language; }
    public LoggingConfig getLogging()            { return logging; }
    public AccessDefaultsConfig getAccess()      { return access; }
    public PersistenceConfig getPersistence()    { return persistence; }
    public SeedsConfig getSeeds()                { return seeds; }
    public CreationConfig getCreation()          { return creation; }
    public GenerationConfig getGeneration()      { return generation; }
    public TeleportConfig getTeleport()          { return teleport; }
    public LifecycleConfig getLifecycle()        { return lifecycle; }
    public InspectionConfig getInspection()      { return inspection; }
    public SafetyConfig getSafety()              { return safety; }
    public ApiConfig getApi()                    { return api; }
    public CompatConfig getCompat()              { return compat; }
    public PerformanceConfig getPerformance()    { return performance; }
    /**
     * Both read the logging section, not debug. They match debug only when logging was derived
     * from it on the short-constructor path, or was set to the same values.
     */
    public boolean isLogOperations()             { return logging.isLogOperations(); }
    public boolean isVerboseLogging()            { return logging.isVerboseLogging(); }
}
