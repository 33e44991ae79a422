package net.allalia.access;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.allalia.api.AccessMode;

/**
 * Access policy for a dimension.
 * <p>
 * Combines the access mode (OPEN when unset), the role permission matrix
 * (default matrix when unset) and an optional owner.
 * The permission matrix defines what each role can do (build, interact, invite, configure, delete).
 */
public final class AccessPolicy {

    private final AccessMode accessMode;
    private final RolePermissionMatrix permissionMatrix;
    private final UUID ownerId;

    /**
     * A null mode becomes OPEN and a null matrix becomes the default matrix. The owner may stay
     * null.
     */
    public AccessPolicy(AccessMode accessMode, RolePermissionMatrix permissionMatrix,
                        UUID ownerId) {
        this.accessMode = accessMode == null ? AccessMode.OPEN : accessMode;
        this.permissionMatrix = permissionMatrix != null ? permissionMatrix : RolePermissionMatrix.defaultMatrix();
        this.ownerId = ownerId;
    }

    public AccessMode getAccessMode() {
        return accessMode;
    }

    public RolePermissionMatrix getPermissionMatrix() {
        return permissionMatrix;
    }

    public Optional<UUID> getOwnerId() {
        // An empty Optional means no owner was given.
        return Optional.ofNullable(ownerId);
    }

    /**
     * Checks if this policy uses managed-entry.
     * @return true if mode is MANAGED
     */
    public boolean isManaged() {
        return accessMode == AccessMode.MANAGED;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AccessPolicy that = (AccessPolicy) o;
        // The matrix is compared with Objects.equals, so its equals method decides whether two
        // policies match.
        return accessMode == that.accessMode
                && Objects.equals(permissionMatrix, that.permissionMatrix)
                && Objects.equals(ownerId, that.ownerId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(accessMode, permissionMatrix, ownerId);
    }
}
