/*
 * Keeps per-dimension player roles in an in-memory map and edits the access mode and owner stored
 * in each dimension handle's config, saving the handle through the persistence manager after
 * setRole, setRolesForDimension, clearRole, setAccessMode and setOwner. hasPermission joins both
 * halves: it resolves the handle through the current DimensionArchitectRuntime, grants everything
 * when no runtime is installed or the policy is unmanaged, and otherwise checks the player's role
 * against the policy's permission matrix, using GUEST when no role is set. Roles are written under
 * the id from DimensionManagerImpl.toStorageId, but they are read under that id first and the raw
 * id second.
 */
package net.allalia.impl;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.allalia.AllaLiaMod;
import net.allalia.access.AccessPolicy;
import net.allalia.access.DimensionAccessManager;
import net.allalia.access.DimensionPermission;
import net.allalia.access.DimensionRole;
import net.allalia.access.RolePermissionMatrix;
import net.allalia.api.AccessMode;
import net.allalia.api.DimensionArchitect;
import net.allalia.api.DimensionArchitectRuntime;
import net.allalia.api.DimensionConfig;
import net.allalia.api.DimensionHandle;

/**
 * Runtime implementation of {@link DimensionAccessManager}.
 * Role assignments are stored in memory; access mode and owner live in the handle's {@link DimensionConfig} policy.
 */
public final class AccessManagerImpl implements DimensionAccessManager {

    /**
     * The private constructor makes this the only instance, so every caller shares one role map.
     */
    public static final AccessManagerImpl INSTANCE = new AccessManagerImpl();

    /**
     * Maps a dimension's storage id to a concurrent player-to-role map. An inner map is created by
     * the first setRole and dropped when clearRole empties it or removeDimension runs.
     */
    private final Map<String, Map<UUID, DimensionRole>> dimensionRoles = new ConcurrentHashMap<>();

    private AccessManagerImpl() {}

    @Override
    public void setRole(String dimensionId, UUID playerId, DimensionRole role) {
        String key = DimensionManagerImpl.toStorageId(dimensionId);
        // computeIfAbsent creates the inner map atomically, so concurrent first assignments for
        // one dimension land in the same map.
        dimensionRoles.computeIfAbsent(key, dim -> new ConcurrentHashMap<>())
                .put(playerId, role);
        persistIfPossible(dimensionId);
    }

    @Override
    public Optional<DimensionRole> getRole(String dimensionId, UUID playerId) {
        String key = DimensionManagerImpl.toStorageId(dimensionId);
        Map<UUID, DimensionRole> roles = dimensionRoles.get(key);
        if (roles == null) {
            // Falls back to an entry under the unconverted id, which this class reads and removes
            // but never writes.
            roles = dimensionRoles.get(dimensionId);
        }
        if (roles == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(roles.get(playerId));
    }

    @Override
    public boolean hasPermission(String dimensionId, UUID playerId, DimensionPermission permission) {
        DimensionArchitect api = DimensionArchitectRuntime.getOrNull();
        if (api == null) {
            // With no runtime there is nothing to check against, so every permission is granted.
            return true;
        }

        DimensionHandle handle = api.getDimension(dimensionId);
        // A handle that getDimension doesn't return is looked up directly in the manager before
        // the dimension counts as unknown.
        if (handle == null && api instanceof DimensionManagerImpl manager) {
            handle = manager.getHandle(dimensionId);
        }
        if (handle == null) {
            // Unknown dimensions deny every permission.
            return false;
        }

        AccessPolicy policy = handle.getConfig().getAccessPolicy();
        if (policy == null || !policy.isManaged()) {
            // A missing or unmanaged policy imposes no restriction.
            return true;
        }

        DimensionRole role = getRole(dimensionId, playerId).orElse(DimensionRole.GUEST);
        return policy.getPermissionMatrix().has(role, permission);
    }

    @Override
    public Map<UUID, DimensionRole> getRolesForDimension(String dimensionId) {
        String key = DimensionManagerImpl.toStorageId(dimensionId);
        Map<UUID, DimensionRole> roles = dimensionRoles.get(key);
        if (roles == null) {
            roles = dimensionRoles.get(dimensionId);
        }
        if (roles == null) {
            return Map.of();
        }
        // The result is an immutable snapshot: callers can't modify it, and later role changes
        // don't show through it.
        return Map.copyOf(roles);
    }

    @Override
    public void setRolesForDimension(String dimensionId, Map<UUID, DimensionRole> roles) {
        // A null or empty map clears the dimension's roles here, unlike in
        // restoreRolesForDimension, which leaves them.
        replaceRoles(dimensionId, roles, true);
        persistIfPossible(dimensionId);
    }

    /** Restores roles without persisting them; null or empty maps are ignored. */
    public void restoreRolesForDimension(String dimensionId, Map<UUID, DimensionRole> roles) {
        if (roles == null || roles.isEmpty()) {
            return;
        }
        // Passing false and skipping persistIfPossible means restoring roles neither clears nor
        // saves anything.
        replaceRoles(dimensionId, roles, false);
    }

    @Override
    public void clearRole(String dimensionId, UUID playerId) {
        String key = DimensionManagerImpl.toStorageId(dimensionId);
        Map<UUID, DimensionRole> roles = dimensionRoles.get(key);
        if (roles == null) {
            roles = dimensionRoles.get(dimensionId);
        }
        if (roles != null) {
            roles.remove(playerId);
            // The emptied inner map is removed under both ids, so lookups fall through to the
            // empty results.
            if (roles.isEmpty()) {
                dimensionRoles.remove(key);
                dimensionRoles.remove(dimensionId);
            }
        }
        // The save runs even when the player had no role to clear.
        persistIfPossible(dimensionId);
    }

    @Override
    public void setAccessMode(String dimensionId, AccessMode mode) {
        DimensionHandleImpl handle = requireHandle(dimensionId);
        DimensionConfig cfg = handle.getConfig();
        AccessPolicy current = cfg.getAccessPolicy();
        // Without a current policy, the default matrix and no owner are used; otherwise the
        // existing matrix and owner carry over and only the mode changes.
        RolePermissionMatrix matrix = current != null ? current.getPermissionMatrix() : RolePermissionMatrix.defaultMatrix();
        UUID owner = current != null ? current.getOwnerId().orElse(null) : null;
        AccessPolicy next = new AccessPolicy(mode, matrix, owner);
        // The config is replaced whole with a copy that differs only in its policy, not mutated.
        handle.replaceConfig(copyConfigWithPolicy(cfg, next));
        persistIfPossible(dimensionId);
    }

    @Override
    public void setOwner(String dimensionId, UUID ownerId) {
        DimensionHandleImpl handle = requireHandle(dimensionId);
        DimensionConfig cfg = handle.getConfig();
        AccessPolicy current = cfg.getAccessPolicy();
        // Without a current policy the mode defaults to OPEN; the matrix is kept or defaulted as
        // in setAccessMode.
        AccessMode mode = current != null ? current.getAccessMode() : AccessMode.OPEN;
        RolePermissionMatrix matrix = current != null ? current.getPermissionMatrix() : RolePermissionMatrix.defaultMatrix();
        AccessPolicy next = new AccessPolicy(mode, matrix, ownerId);
        handle.replaceConfig(copyConfigWithPolicy(cfg, next));
        persistIfPossible(dimensionId);
    }

    /**
     * Removes all in-memory roles of a dimension.
     *
     * @param dimensionId dimension identifier
     */
    public void removeDimension(String dimensionId) {
        String key = DimensionManagerImpl.toStorageId(dimensionId);
        // Both keys are removed because roles may sit under either. Nothing is persisted.
        dimensionRoles.remove(key);
        dimensionRoles.remove(dimensionId);
    }

    private void replaceRoles(String dimensionId, Map<UUID, DimensionRole> roles, boolean clearIfEmpty) {
        String key = DimensionManagerImpl.toStorageId(dimensionId);
        if (roles == null || roles.isEmpty()) {
            if (clearIfEmpty) {
                dimensionRoles.remove(key);
                dimensionRoles.remove(dimensionId);
            }
            return;
        }
        // The caller's map is copied, so later changes to it don't reach the stored roles. An old
        // raw-id entry stays, but getRole reads the storage key first.
        dimensionRoles.put(key, new ConcurrentHashMap<>(roles));
    }

    private static DimensionHandleImpl requireHandle(String dimensionId) {
        DimensionArchitect api = DimensionArchitectRuntime.getOrNull();
        DimensionHandleImpl impl = null;
        // Handles are only obtained from DimensionManagerImpl, so any other runtime, or none,
        // makes every id unknown and setAccessMode or setOwner throws.
        if (api instanceof DimensionManagerImpl manager) {
            impl = manager.getHandle(dimensionId);
        }
        if (impl == null) {
            throw new IllegalArgumentException("Unknown dimension: " + dimensionId);
        }
        return impl;
    }

    private static DimensionConfig copyConfigWithPolicy(DimensionConfig cfg, AccessPolicy policy) {
        // Every field other than the access policy is copied from cfg unchanged.
        return new DimensionConfig(
                cfg.getDimensionId(),
                cfg.getWorldType(),
                cfg.getSeed(),
                cfg.getBiomeConfig(),
                cfg.getMobSpawnConfig(),
                cfg.getGamerules(),
                cfg.getWorldProfile(),
                policy,
                cfg.getIsolatePlayerData()
        );
    }

    /**
     * Does nothing, without error, when persistence is absent, the runtime isn't
     * DimensionManagerImpl, or the id has no handle.
     */
    private void persistIfPossible(String dimensionId) {
        PersistenceManagerImpl persistence = AllaLiaMod.getPersistence();
        if (persistence == null) {
            return;
        }
        DimensionArchitect api = DimensionArchitectRuntime.getOrNull();
        if (!(api instanceof DimensionManagerImpl manager)) {
            return;
        }
        DimensionHandleImpl handle = manager.getHandle(dimensionId);
        if (handle != null) {
            persistence.save(handle);
        }
    }
}
