package net.allalia;

import java.nio.file.Path;

import net.allalia.api.DimensionArchitect;
import net.allalia.api.DimensionArchitectRuntime;
import net.allalia.api.DimensionHandle;
import net.allalia.api.events.DimensionDeletedEvent;
import net.allalia.api.events.DimensionDeletingEvent;
import net.allalia.config.ConfigLoader;
import net.allalia.config.AllaLiaConfig;
import net.allalia.impl.AccessManagerImpl;
import net.allalia.impl.ConsoleLogHelper;
import net.allalia.impl.AllaLiaEventBus;
import net.allalia.impl.DimensionHandleImpl;
import net.allalia.impl.DimensionLifecycleService;
import net.allalia.impl.DimensionManagerImpl;
import net.allalia.impl.PathSafety;
import net.allalia.impl.PersistenceManagerImpl;
import net.allalia.persistence.DimensionSnapshot;
import net.minecraft.class_1937;
import net.minecraft.class_5321;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod entrypoints and lifecycle helpers.
 * <p>
 * This class provides the MOD_ID and lifecycle management for the mod.
 */
public final class AllaLiaMod {

    /** The unique identifier for this mod. */
    public static final String MOD_ID = "allalia";

    /** Logger for this mod. */
    @SuppressWarnings("SpellCheckingInspection")
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Process-wide state. It stays null until init and setPersistence are called.
     */
    private static ConfigLoader configLoader;
    private static AllaLiaConfig config;
    private static PersistenceManagerImpl currentPersistence;

    private AllaLiaMod() {
    }

    /**
     * Initializes common runtime state from a resolved loader config loader.
     * <p>
     * This is loader-source agnostic: any loader implementation can supply its own source.
     */
    public static void init(ConfigLoader loader) {
        configLoader = loader;
        // The config is loaded once here. getConfig throws until this has run.
        config = loader.load();
    }

    /** Returns the active config loader (never null after {@link #init}). */
    public static ConfigLoader getConfigLoader() {
        // Returns null if init has not run.
        return configLoader;
    }

    /** Returns the active config snapshot. */
    public static AllaLiaConfig getConfig() {
        if (config == null) {
            throw new IllegalStateException("AllaLiaMod not initialized");
        }
        return config;
    }

    /**
     * Replaces the active in-memory config snapshot without touching any on-disk file.
     * @param newConfig New config snapshot
     */
    public static void setConfig(AllaLiaConfig newConfig) {
        // Unlike applyConfig, this accepts null, and getConfig then throws until a config is set
        // again.
        config = newConfig;
    }

    /**
     * Applies a config snapshot as the active config.
     * @param newConfig New config snapshot (must be non-null)
     */
    public static void applyConfig(AllaLiaConfig newConfig) {
        if (newConfig == null) {
            throw new IllegalArgumentException("newConfig must be non-null");
        }
        config = newConfig;
    }

    /** Resets the config to defaults through the active loader and reloads. Returns backup path. */
    public static Path resetConfig() {
        if (configLoader == null) {
            throw new IllegalStateException("AllaLiaMod not initialized");
        }
        // The reset runs before the load, so the load reads the freshly written defaults rather
        // than the old file.
        Path bak = configLoader.resetToDefaults();
        config = configLoader.load();
        return bak;
    }

    /** Reloads config through the active loader. */
    public static void reloadConfig() {
        if (configLoader == null) {
            throw new IllegalStateException("AllaLiaMod not initialized");
        }
        config = configLoader.reload();
    }

    /**
     * Gets the current persistence instance.
     * @return The current PersistenceManager
     */
    public static PersistenceManagerImpl getPersistence() {
        // May be null. Every caller in this class treats null as "no persistence" and skips
        // storage work.
        return currentPersistence;
    }

    /**
     * Sets the current persistence instance.
     * @param persistence The PersistenceManager to use
     */
    public static void setPersistence(PersistenceManagerImpl persistence) {
        currentPersistence = persistence;
    }

    /**
     * Deletes a dimension through the runtime API and removes persisted definition.
     *
     * @param dimensionId Dimension identifier to delete
     * @return true if a dimension was deleted, false otherwise
     */
    public static boolean deleteDimension(String dimensionId) {
        DimensionArchitect api = DimensionArchitectRuntime.getOrNull();
        // Only the DimensionManagerImpl runtime supports deletion here. Any other API
        // implementation, or none, returns false.
        if (api == null || !(api instanceof DimensionManagerImpl manager)) {
            return false;
        }

        if (!getConfig().getApi().isAllowHotDelete()) {
            LOGGER.warn("[allalia] Refusing delete: api.allow_hot_delete is false");
            return false;
        }

        // Starts from the normalised storage ID, but an existing handle's own ID wins, so lookups
        // below match what the manager stores.
        String storageId = DimensionManagerImpl.toStorageId(dimensionId);
        if (manager.getHandle(dimensionId) != null) {
            storageId = manager.getHandle(dimensionId).getId();
        }
        String path = DimensionManagerImpl.toLocalId(storageId);
        // The local part is validated before any state or file is touched.
        if (!PathSafety.isSafeDimensionLocalId(path)) {
            LOGGER.warn("[allalia] Refusing delete for unsafe id: {}", dimensionId);
            return false;
        }

        boolean wasLoaded = manager.hasDimensionUnfiltered(storageId);
        // The handle is captured before unloading, so the post-delete event and the world key can
        // still use it afterwards.
        DimensionHandleImpl handleRef = manager.getHandle(storageId);

        // A dimension counts as existing if it is loaded or persisted. If neither holds, nothing
        // is deleted and the result is false.
        boolean hasPersisted = currentPersistence != null && currentPersistence.load(storageId) != null;
        if (!wasLoaded && !hasPersisted) {
            return false;
        }

        // Live delete restriction: optionally require unload before delete while the dimension is loaded
        if (wasLoaded && getConfig().getLifecycle().isDeleteRequiresUnloadFirst()) {
            LOGGER.warn("[allalia] Refusing delete while loaded (lifecycle.delete_requires_unload_first): {}",
                    storageId);
            return false;
        }

        // Fire cancellable deleting event; cancellation aborts the delete
        if (!AllaLiaEventBus.fireDeleting(new DimensionDeletingEvent(storageId))) {
            return false;
        }

        // Unload from the server runtime first when it is live
        if (wasLoaded && !DimensionLifecycleService.unload(manager, storageId, true)) {
            return false;
        }

        // Mark the existing live handle (if any) as deleted
        if (handleRef != null) {
            handleRef.markDeleted();
        }

        // Remove access state
        AccessManagerImpl.INSTANCE.removeDimension(storageId);

        // The handle for the post-delete event is taken before the snapshot that an unloaded
        // dimension's handle is built from is removed.
        DimensionHandleImpl deletedHandle = handleRef != null ? handleRef : buildEphemeralHandle(storageId, manager);

        // Remove persisted state, optionally purging world data
        if (currentPersistence != null) {
            // When no live handle exists, the key is derived from the storage ID.
            class_5321<class_1937> worldKey = handleRef != null
                    ? handleRef.getWorldKey()
                    : DimensionManagerImpl.createWorldKey(storageId);
            // World data is purged before the definition is removed, and only when the config
            // enables it.
            if (getConfig().getPersistence().isPurgeRegionFilesOnDelete()) {
                currentPersistence.deleteWorldData(worldKey);
            }
            currentPersistence.delete(storageId);
        }

        // Notify post-delete listeners using the captured handle
        if (deletedHandle != null) {
            AllaLiaEventBus.fireDeleted(new DimensionDeletedEvent(deletedHandle));
        }

        return true;
    }


    /**
     * Constructs a handle for event firing when no live handle exists.
     * Used when deleting a persisted but unloaded dimension.
     * @param storageId The raw dimension storage ID
     * @param manager The DimensionManagerImpl instance
     * @return A handle built from the persisted snapshot, or null if none is persisted
     */
    private static DimensionHandleImpl buildEphemeralHandle(String storageId, DimensionManagerImpl manager) {
        // Returns null when there is no persistence or no stored snapshot for the ID.
        if (currentPersistence == null) {
            return null;
        }
        DimensionSnapshot snap = currentPersistence.load(storageId);
        if (snap == null) {
            return null;
        }
        return new DimensionHandleImpl(
                storageId, snap.getConfig(),
                DimensionManagerImpl.createWorldKey(storageId),
                manager.getServer());
    }

    /**
     * Persists all dimensions to storage.
     */
    public static void saveAllDimensions() {
        if (currentPersistence == null) {
            return;
        }
        try {
            DimensionArchitect api = DimensionArchitectRuntime.getOrNull();
            // The manager's own listing is preferred. Other API implementations fall back to
            // listDimensions.
            if (api instanceof DimensionManagerImpl manager) {
                for (DimensionHandle handle : manager.listAllDimensions()) {
                    currentPersistence.save(handle);
                }
            } else if (api != null) {
                for (DimensionHandle handle : api.listDimensions()) {
                    currentPersistence.save(handle);
                }
            }
        } catch (Exception e) {
            LOGGER.error(ConsoleLogHelper.format("allalia.log.save_dimensions_error", e.getMessage()));
        }
    }
}
