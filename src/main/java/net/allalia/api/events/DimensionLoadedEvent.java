/*
 * Payload for onDimensionLoaded listeners, carrying the dimension's handle.
 */
package net.allalia.api.events;

import net.allalia.api.DimensionHandle;

public record DimensionLoadedEvent(DimensionHandle handle) {}
