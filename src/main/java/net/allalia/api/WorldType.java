/*
 * World kinds that DimensionConfig stores and DimensionBuilder.type() accepts.
 */
package net.allalia.api;

public enum WorldType {
    NORMAL,
    FLAT,
    VOID,
    NETHER,
    END,
    CUSTOM
}
