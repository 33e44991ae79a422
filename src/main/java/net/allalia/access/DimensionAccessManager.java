package net.allalia.access;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.allalia.api.AccessMode;

/**
 * Manages player roles within a dimension.
 */
public interface DimensionAccessManager {


    /**
     * Assigns or changes a player's role in a dimension.
     *
     * @param dimensionId Dimension identifier
     * @param playerId    Player UUID
     * @param role        New role assignment
     */
    void setRole(String dimensionId, UUID playerId, DimensionRole role);

    /**
     * Gets a player's role in a dimension.
     *
     * @param dimensionId Dimension identifier
     * @param playerId    Player UUID
     * @return Optional[role], or empty if player has no explicit role
     */
    Optional<DimensionRole> getRole(String dimensionId, UUID playerId);

    /**
     * Checks if a player has a specific permission in a dimension.
     *
     * @param dimensionId Dimension identifier
     * @param playerId    Player UUID
     * @param permission  Permission to check
     * @return True if player has permission
     */
    boolean hasPermission(String dimensionId, UUID playerId, DimensionPermission permission);

    /**
     * Gets all role assignments for a dimension.
     *
     * @param dimensionId Dimension identifier
     * @return Map of player UUID to role (may be empty)
     */
    Map<UUID, DimensionRole> getRolesForDimension(String dimensionId);

    /**
     * Sets all role assignments for a dimension (e.g., during restoration).
     *
     * @param dimensionId Dimension identifier
     * @param roles       Map of player UUID to role
     */
    void setRolesForDimension(String dimensionId, Map<UUID, DimensionRole> roles);

    /**
     * Removes a player's role assignment.
     *
     * @param dimensionId Dimension identifier
     * @param playerId    Player UUID
     */
    void clearRole(String dimensionId, UUID playerId);

    /**
     * Sets the access mode for a dimension.
     *
     * @param dimensionId Dimension identifier
     * @param accessMode  Access mode
     */
    void setAccessMode(String dimensionId, AccessMode accessMode);

    /**
     * Sets the owner of a dimension.
     *
     * @param dimensionId Dimension identifier
     * @param ownerId     Owner UUID
     */
    void setOwner(String dimensionId, UUID ownerId);
}
