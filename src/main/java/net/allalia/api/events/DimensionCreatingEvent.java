/*
 * Payload for onDimensionCreating listeners, carrying only the id and config, with no handle.
 */
package net.allalia.api.events;

import net.allalia.api.DimensionConfig;

public record DimensionCreatingEvent(String dimensionId, DimensionConfig config) {}
