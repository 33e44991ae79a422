package net.allalia.access;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.allalia.config.AccessDefaultsConfig;

/**
 * Defines the permission matrix for each dimension role.
 * Builder pattern allows fluent definition of permissions per role.
 */
public final class RolePermissionMatrix {

    /**
     * Immutable after construction. Neither the map nor its sets can be changed.
     */
    private final Map<DimensionRole, Set<DimensionPermission>> roleToPermissions;

    private RolePermissionMatrix(Map<DimensionRole, Set<DimensionPermission>> roleToPermissions) {
        // The builder's map is copied, so later builder calls never alter a matrix already built.
        // A null set becomes empty.
        Map<DimensionRole, Set<DimensionPermission>> copy = new HashMap<>();
        roleToPermissions.forEach((role, perms) -> copy.put(role, perms == null ? Set.of() : Set.copyOf(perms)));
        this.roleToPermissions = Collections.unmodifiableMap(copy);
    }

    /**
     * Gets the permissions granted to a role.
     *
     * @param role The role to query
     * @return An immutable set of permissions for this role
     */
    public Set<DimensionPermission> getPermissions(DimensionRole role) {
        // A role with no entry gets an empty set, meaning no permissions.
        return roleToPermissions.getOrDefault(role, Set.of());
    }

    /**
     * Checks if a role has a specific permission.
     *
     * @param role The role to check
     * @param permission The permission to check for
     * @return true if the role has the permission
     */
    public boolean has(DimensionRole role, DimensionPermission permission) {
        return getPermissions(role).contains(permission);
    }

    /**
     * Creates a matrix with default permissions for all roles.
     *
     * OWNER - all permissions
     * MODERATOR - JOIN, BUILD, INTERACT, INVITE
     * MEMBER - JOIN, BUILD, INTERACT
     * GUEST - no permissions
     * BANNED - no permissions
     *
     * @return A matrix with default permission assignments
     */
    public static RolePermissionMatrix defaultMatrix() {
        return builder().build();
    }

    /** Builds a matrix using the guest boolean toggles from AccessDefaultsConfig. */
    public static RolePermissionMatrix matrixFromAccessDefaults(
            AccessDefaultsConfig defaults) {
        Builder b = builder();
        // A null defaults object yields the plain default matrix.
        if (defaults == null) {
            return b.build();
        }
        // Only GUEST is replaced, built from just the two toggles. For example, join enabled and
        // interact disabled gives {JOIN}. Other roles keep their defaults.
        EnumSet<DimensionPermission> guest = EnumSet.noneOf(DimensionPermission.class);
        if (defaults.isGuestHasJoin()) guest.add(DimensionPermission.JOIN);
        if (defaults.isGuestHasInteract()) guest.add(DimensionPermission.INTERACT);
        b.setPermissions(DimensionRole.GUEST, guest);
        return b.build();
    }

    /**
     * Creates a builder for constructing a custom permission matrix.
     *
     * @return A new Builder
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for RolePermissionMatrix construction.
     * Start with sane defaults; modify per-role permissions as needed.
     */
    public static final class Builder {

        private final Map<DimensionRole, Set<DimensionPermission>> map = new HashMap<>();

        /**
         * Every builder starts from the default matrix, so grant and revoke adjust those defaults
         * rather than an empty one.
         */
        private Builder() {

            setDefaultPermissions();
        }

        private void setDefaultPermissions() {

            map.put(DimensionRole.OWNER, EnumSet.allOf(DimensionPermission.class));

            map.put(DimensionRole.MODERATOR, EnumSet.of(DimensionPermission.JOIN, DimensionPermission.BUILD,
                    DimensionPermission.INTERACT, DimensionPermission.INVITE));

            map.put(DimensionRole.MEMBER, EnumSet.of(DimensionPermission.JOIN, DimensionPermission.BUILD,
                    DimensionPermission.INTERACT));

            map.put(DimensionRole.GUEST, Set.of());

            map.put(DimensionRole.BANNED, Set.of());
        }

        /**
         * Sets permissions for a role.
         *
         * @param role The role to configure
         * @param permissions The permissions to assign
         * @return This builder for chaining
         */
        public Builder setPermissions(DimensionRole role, Set<DimensionPermission> permissions) {
            // Replaces the role's set entirely. A null set becomes empty, and null elements make
            // Set.copyOf throw.
            map.put(role, permissions == null ? Set.of() : Set.copyOf(permissions));
            return this;
        }

        /**
         * Grants permissions to a role.
         *
         * @param role The role to grant to
         * @param permissions The permissions to grant
         * @return This builder for chaining
         */
        public Builder grant(DimensionRole role, DimensionPermission... permissions) {
            // Stored sets are immutable, so a mutable copy is edited and then stored as an
            // immutable copy again.
            Set<DimensionPermission> set = new HashSet<>(map.getOrDefault(role, Set.of()));
            for (DimensionPermission p : permissions) set.add(p);
            map.put(role, Set.copyOf(set));
            return this;
        }

        /**
         * Revokes a permission from a role.
         *
         * @param role The role to revoke from
         * @param permission The permission to revoke
         * @return This builder for chaining
         */
        public Builder revoke(DimensionRole role, DimensionPermission permission) {
            Set<DimensionPermission> set = new HashSet<>(map.getOrDefault(role, Set.of()));
            // Revoking a permission the role lacks leaves its set unchanged.
            set.remove(permission);
            map.put(role, Set.copyOf(set));
            return this;
        }

        /**
         * Builds the permission matrix.
         *
         * @return The constructed RolePermissionMatrix
         */
        public RolePermissionMatrix build() {
            // The builder stays usable. Each build takes a snapshot of the current map.
            return new RolePermissionMatrix(map);
        }
    }
}
