package net.allalia.api;

/**
 * Controls how players interact with a dimension after it is created.
 */
public enum AccessMode {
    OPEN,

    /**
     * Each dimension picks one of these through DimensionBuilder.accessMode().
     */
    MANAGED
}
