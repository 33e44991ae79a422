/*
 * Payload for onPlayerEnteringDimension listeners, who return an EventResult for this player.
 */
package net.allalia.api.events;

import java.util.UUID;

public record PlayerEnteringDimensionEvent(String dimensionId, UUID playerId) {}
