package net.allalia.config;

/** Persistence lifecycle flags -- config section {@code "persistence"}. */
public final class PersistenceConfig {
    /**
     * All flags are final. New flags are added as a wider overload that the narrower constructors
     * chain to.
     */
    private final boolean autoLoadOnStartup;
    private final boolean skipCustomWorldType;
    private final boolean saveOnUnload;
    private final boolean saveOnServerStop;
    private final boolean purgeRegionFilesOnDelete;

    /** Dedicated per-dimension player data; off unless given. */
    private final boolean isolatePlayerData;

    /** Move region dir to backups/ on delete instead of purge. */
    private final boolean backupOnDelete;

    /** Construct from raw values. */
    public PersistenceConfig(
        boolean autoLoadOnStartup,
        boolean skipCustomWorldType,
        boolean saveOnUnload,
        boolean saveOnServerStop,
        boolean purgeRegionFilesOnDelete
    ) {
        // The five-flag form keeps both player data isolation and backup on delete off (false).
        this(autoLoadOnStartup, skipCustomWorldType, saveOnUnload, saveOnServerStop, purgeRegionFilesOnDelete, false, false);
    }

    /** @param isolatePlayerData whether to use dimension-isolated player data storage. */
    public PersistenceConfig(
        boolean autoLoadOnStartup,
        boolean skipCustomWorldType,
        boolean saveOnUnload,
        boolean saveOnServerStop,
        boolean purgeRegionFilesOnDelete,
        boolean isolatePlayerData
    ) {
        // Backup on delete stays false here; only the seven-argument form can turn it on.
        this(autoLoadOnStartup, skipCustomWorldType, saveOnUnload, saveOnServerStop,
            purgeRegionFilesOnDelete, isolatePlayerData, false);
    }

    /** @param backupOnDelete move to backups/ on delete when purge is off. */
    public PersistenceConfig(
        boolean autoLoadOnStartup,
        boolean skipCustomWorldType,
        boolean saveOnUnload,
        boolean saveOnServerStop,
        boolean purgeRegionFilesOnDelete,
        boolean isolatePlayerData,
        boolean backupOnDelete
    ) {
        // No combination is rejected: purge and backup may both be true, and this class does not
        // decide which one applies.
        this.autoLoadOnStartup = autoLoadOnStartup;
        this.skipCustomWorldType = skipCustomWorldType;
        this.saveOnUnload = saveOnUnload;
        this.saveOnServerStop = saveOnServerStop;
        this.purgeRegionFilesOnDelete = purgeRegionFilesOnDelete;
        this.isolatePlayerData = isolatePlayerData;
        this.backupOnDelete = backupOnDelete;
    }

    /** Register levels for persisted ids on startup. */
    public boolean isAutoLoadOnStartup() {
        return autoLoadOnStartup;
    }

    /** Whether the vanilla CUSTOM world type entry is skipped. */
    public boolean isSkipCustomWorldType() {
        return skipCustomWorldType;
    }

    /** Flag metadata dirty on unload transitions. */
    public boolean isSaveOnUnload() {
        return saveOnUnload;
    }

    /** Flush metadata files on server stopping. */
    public boolean isSaveOnServerStop() {
        return saveOnServerStop;
    }

    /**
     * When {@code true} purge region files on delete; when {@code false} leave
     * them (or backup).
     */
    public boolean isPurgeRegionFilesOnDelete() {
        return purgeRegionFilesOnDelete;
    }

    /** Whether player data is routed to per-dimension storage. */
    public boolean isIsolatePlayerData() {
        return isolatePlayerData;
    }

    /**
     * When {@code purgeRegionFilesOnDelete=false}, save the region directory
     * under {@code backups/} on delete.
     */
    public boolean isBackupOnDelete() {
        // Returned as stored, even when purge is on; the getter does not combine the two flags.
        return backupOnDelete;
    }

}
