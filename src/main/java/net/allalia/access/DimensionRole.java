package net.allalia.access;

import java.util.Comparator;

/**
 * Dimension membership roles ordered by level (lowest = highest rank).
 */
public enum DimensionRole {
    /** Dimension owner; by default holds all permissions. */
    OWNER,
    /** Elevated role; by default can build and invite but cannot configure or delete. */
    MODERATOR,
    /** Standard member; by default can build and interact but cannot invite or manage. */
    MEMBER,
    /** Limited access; by default holds no permissions. */
    GUEST,
    /** Explicitly denied; holds no permissions by default. */
    BANNED;

    private static final DimensionRole[] ORDER = DimensionRole.values();
    public static final Comparator<DimensionRole> BY_LEVEL = Comparator.comparingInt(r -> r.getLevel());

    /**
     * The level is the ordinal, so declaration order defines rank. Reordering the constants
     * changes isAtLeast and BY_LEVEL.
     */
    public int getLevel() {
        return ordinal();
    }

    /**
     * Checks if this role ranks at or above the given role.
     * Lower ordinal means higher rank.
     *
     * @param other Other role to compare against
     * @return true if this role's ordinal is less than or equal to the other role's
     */
    public boolean isAtLeast(DimensionRole other) {
        // For example, OWNER.isAtLeast(MEMBER) is true because 0 <= 2. BANNED ranks at least as
        // high only as itself.
        return ordinal() <= other.ordinal();
    }
}
