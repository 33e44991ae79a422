/*
 * Payload for onPlayerAccessDenied listeners: dimension id, player UUID and a free-text reason.
 */
package net.allalia.api.events;

import java.util.UUID;

public record PlayerAccessDeniedEvent(String dimensionId, UUID playerId, String reason) {}
