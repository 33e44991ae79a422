/*
 * Two-state switch that DimensionBuilder.autoIncrement() accepts.
 */
package net.allalia.api;

public enum AutoIncrement {
    ENABLED,
    DISABLED
}
