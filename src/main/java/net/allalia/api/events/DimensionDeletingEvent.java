/*
 * Payload for onDimensionDeleting listeners, who answer with an EventResult; carries only the id.
 */
package net.allalia.api.events;

public record DimensionDeletingEvent(String dimensionId) {}
