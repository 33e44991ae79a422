package net.allalia.access;

/**
 * Fine-grained permissions assigned to roles.
 */
public enum DimensionPermission {
    /** Can enter the dimension. */
    JOIN,
    /** Can break/place blocks and modify terrain. */
    BUILD,
    /** Can interact with blocks (open doors, use furnaces, etc.). */
    INTERACT,
    /** Can invite players. */
    INVITE,
    /** Can modify dimension configuration. */
    CONFIGURE,
    /** Can delete the dimension. */
    DELETE,
}
