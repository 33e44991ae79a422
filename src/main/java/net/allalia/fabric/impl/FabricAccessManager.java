package net.allalia.fabric.impl;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.allalia.access.AccessPolicy;
import net.allalia.access.DimensionAccessManager;
import net.allalia.access.DimensionPermission;
import net.allalia.access.DimensionRole;
import net.allalia.api.DimensionArchitect;
import net.allalia.api.DimensionArchitectRuntime;
import net.allalia.api.DimensionHandle;

/**
 * Access manager for Fabric. When a dimension has no managed access policy,
 * all operations are allowed. Otherwise the player's role (GUEST if unset) is checked
 * against the policy's permission matrix.
 */
public final class FabricAccessManager implements DimensionAccessManager {

    /**
     * Single shared instance; roles live only in memory here.
     */
    public static final FabricAccessManager INSTANCE = new FabricAccessManager();

    /** Dimension id (normalized, no mod prefix) -> (player UUID -> role). */
    private final Map<String, Map<UUID, DimensionRole>> dimensionRoles = new ConcurrentHashMap<>();

    private FabricAccessManager() {
    }

    @Override
    public void setRole(String dimensionId, UUID playerId, DimensionRole role) {
        String localId = FabricDimensionManager.toLocalId(dimensionId);
        // ConcurrentHashMap rejects null, so a null playerId or role throws.
        dimensionRoles.computeIfAbsent(localId, k -> new ConcurrentHashMap<>()).put(playerId, role);
    }

    @Override
    public Optional<DimensionRole> getRole(String dimensionId, UUID playerId) {
        String localId = FabricDimensionManager.toLocalId(dimensionId);
        Map<UUID, DimensionRole> roles = dimensionRoles.get(localId);
        if (roles == null) return Optional.empty();
        return Optional.ofNullable(roles.get(playerId));
    }

    @Override
    public boolean hasPermission(String dimensionId, UUID playerId, DimensionPermission permission) {
        DimensionArchitect api = DimensionArchitectRuntime.getOrNull();
        // Without a runtime, every request is allowed.
        if (api == null) return true;

        DimensionHandle handle = api.getDimension(dimensionId);
        // An unknown dimension is always denied, even though unmanaged ones allow everything.
        if (handle == null) return false;

        AccessPolicy accessPolicy = handle.getConfig().getAccessPolicy();
        if (accessPolicy == null || !accessPolicy.isManaged()) {
            return true;
        }

        // A player without a role is checked as GUEST.
        DimensionRole role = getRole(dimensionId, playerId).orElse(DimensionRole.GUEST);
        return accessPolicy.getPermissionMatrix().has(role, permission);
    }

    /**
     * Returns a snapshot of roles for the given dimension (no side effects).
     */
    public Map<UUID, DimensionRole> getRolesForDimension(String dimensionId) {
        String localId = FabricDimensionManager.toLocalId(dimensionId);
        Map<UUID, DimensionRole> roles = dimensionRoles.get(localId);
        if (roles == null) return Map.of();
        // Copy, so callers cannot change the stored roles and later changes do not show in it.
        return Map.copyOf(roles);
    }

    /**
     * Replaces the roles for the given dimension.
     * No-op if roles is null or empty.
     */
    public void setRolesForDimension(String dimensionId, Map<UUID, DimensionRole> roles) {
        // An empty map leaves existing roles in place; clearing needs removeDimension.
        if (roles == null || roles.isEmpty()) return;
        String localId = FabricDimensionManager.toLocalId(dimensionId);
        // Copied so later changes to the caller's map do not leak in.
        dimensionRoles.put(localId, new ConcurrentHashMap<>(roles));
    }

    /** Removes all access data for the given dimension. */
    public void removeDimension(String dimensionId) {
        dimensionRoles.remove(FabricDimensionManager.toLocalId(dimensionId));
    }
}
