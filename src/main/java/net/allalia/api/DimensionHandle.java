/*
 * Read-only view of one dimension: its ID, config, lifecycle state from the nested DimensionState
 * enum, and mod attachments.
 */
package net.allalia.api;

import net.allalia.api.ext.DimensionAttachments;

public interface DimensionHandle {

    String getId();

    DimensionConfig getConfig();

    DimensionState getState();

    /** Per-dimension mod-extension attachments. */
    DimensionAttachments attachments();

    enum DimensionState {
        CREATING,
        LOADED,
        UNLOADED,
        DELETED,
        ERROR
    }
}
