package net.allalia.impl;

import java.util.List;

import net.allalia.AllaLiaMod;
import net.allalia.api.DimensionConfig;
import net.allalia.api.DimensionHandle;
import net.allalia.api.WorldType;
import net.allalia.api.events.DimensionLoadedEvent;
import net.allalia.persistence.DimensionSnapshot;

/**
 * Server-start bootstrap: reads persisted dimension data and recreates runtime
 * dimensions, then fires DimensionLoadedEvent for each.
 *
 * <p>All dependencies are passed in explicitly.
 */
public final class DimensionBootstrap {

    private DimensionBootstrap() {}

    /**
     * Recreates all previously persisted dimensions into the runtime registry.
     * Dimensions that are already registered are skipped.
     *
     * @param manager     live DimensionManagerImpl
     * @param persistence live PersistenceManagerImpl
     */
    public static void loadPersistedDimensions(
            DimensionManagerImpl  manager,
            PersistenceManagerImpl persistence) {

        List<String> ids = persistence.listPersistedDimensionIds();

        for (String id : ids) {
            // Already-registered ids are skipped, so calling this again does not recreate live
            // dimensions.
            if (manager.hasDimension(id)) continue;

            DimensionSnapshot snapshot = persistence.load(id);
            // A missing snapshot skips the id without logging.
            if (snapshot == null) continue;

            loadSingleDimension(manager, id, snapshot);
        }
    }

    // ── Internal ──────────────────────────────────────────────────────────────

    static void loadSingleDimension(
            DimensionManagerImpl   manager,
            String                 id,
            DimensionSnapshot      snapshot) {

        DimensionConfig cfg = snapshot.getConfig();

        // Skip custom dims when disabled in the persistence config
        if (cfg.getWorldType() == WorldType.CUSTOM
                && AllaLiaMod.getConfig().getPersistence().isSkipCustomWorldType()) {
            // Returns before any builder is created, so nothing is registered for this id.
            AllaLiaMod.LOGGER.warn(ConsoleLogHelper.format("allalia.log.skipping_custom", id));
            return;
        }

        try {
            // A builder of another class throws ClassCastException, which the catch below logs.
            DimensionBuilderImpl builder = (DimensionBuilderImpl) manager.builder(id);

            // Seed
            builder.seed(cfg.getSeed());

            // Mob spawn config
            builder.mobSpawn(cfg.getMobSpawnConfig());

            // Suppress DimensionCreatedEvent — DimensionLoadedEvent will be fired instead
            builder.suppressCreatedEvent();

            // World profile vs type / biomes
            if (cfg.getWorldProfile() != null) {
                // A world profile takes precedence: the stored world type and biome whitelist are
                // ignored and the type is forced to NORMAL.
                builder.worldProfile(cfg.getWorldProfile())
                       .type(WorldType.NORMAL);
            } else {
                builder.type(cfg.getWorldType());
                if (cfg.getBiomeConfig().isWhitelistRestricted()) {
                    builder.allowedBiomes(cfg.getBiomeConfig().getAllowedBiomeIds());
                }
            }

            if (cfg.getAccessPolicy() != null) {
                builder.accessMode(cfg.getAccessPolicy().getAccessMode());
                cfg.getAccessPolicy().getOwnerId().ifPresent(builder::owner);
                builder.permissions(cfg.getAccessPolicy().getPermissionMatrix());
            }

            for (var gr : cfg.getGamerules().entrySet()) {
                builder.gamerule(gr.getKey(), gr.getValue());
            }

            if (cfg.getIsolatePlayerData() != null) {
                builder.isolatePlayerData(cfg.getIsolatePlayerData());
            }

            DimensionHandle handle = builder.build();

            // ── Spawn position ────────────────────────────────────────────────
            // Apply the persisted spawn position to the handle when all
            // coordinates are present.
            if (handle instanceof DimensionHandleImpl handleImpl
                    && snapshot.getSpawnX() != null && snapshot.getSpawnY() != null
                    && snapshot.getSpawnZ() != null) {
                // Spawn is applied only when the handle is a DimensionHandleImpl and all three
                // coordinates are non-null. intValue drops any fraction, so a Double 12.7 becomes
                // 12.
                handleImpl.setSpawnPosition(
                        snapshot.getSpawnX().intValue(), snapshot.getSpawnY().intValue(),
                        snapshot.getSpawnZ().intValue());
            }

            // ── Attachments ───────────────────────────────────────────────────
            snapshot.getAttachments().forEach(handle.attachments()::putRaw);

            // ── Roles ─────────────────────────────────────────────────────────
            AccessManagerImpl.INSTANCE.restoreRolesForDimension(id, snapshot.getRoles());
            // build() saved the metadata before the spawn, attachments and roles were restored.
            if (AllaLiaMod.getPersistence() != null) {
                AllaLiaMod.getPersistence().save(handle);
            }

            // Fired only after spawn, attachments and roles are restored, so listeners see the
            // complete dimension.
            AllaLiaEventBus.fireLoaded(new DimensionLoadedEvent(handle));

            if (AllaLiaMod.getConfig().isLogOperations()) {
                AllaLiaMod.LOGGER.info(ConsoleLogHelper.format("allalia.log.loaded_persisted", id));
            }

        } catch (Exception e) {
            // Any failure here is logged and this dimension is skipped; the caller's loop still
            // goes on to the remaining ids.
            AllaLiaMod.LOGGER.warn(ConsoleLogHelper.format("allalia.log.recreate_failed", id, e.getMessage()));
        }
    }
}
