/*
 * Listener registration for dimension and player events. Notifications that something already
 * happened take a DimensionEvents.Consumer. The creating, unloading, deleting and entering events
 * instead take a Function that returns an EventResult.
 */
package net.allalia.api.events;

import java.util.function.Function;

import net.allalia.api.DimensionEvents;

/**
 * Registration façade for D-Architect events.
 */
public interface DimensionEventRegistrar {
    void onDimensionCreated(DimensionEvents.Consumer<DimensionCreatedEvent> listener);

    void onDimensionLoaded(DimensionEvents.Consumer<DimensionLoadedEvent> listener);

    void onDimensionUnloaded(DimensionEvents.Consumer<DimensionUnloadedEvent> listener);

    void onDimensionDeleted(DimensionEvents.Consumer<DimensionDeletedEvent> listener);

    void onPlayerAccessDenied(DimensionEvents.Consumer<PlayerAccessDeniedEvent> listener);

    /**
     * Each listener here returns PASS, ALLOW or DENY for the pending creation, based on the id and
     * config it is given.
     */
    void onDimensionCreating(Function<DimensionCreatingEvent, EventResult> listener);

    void onDimensionUnloading(Function<DimensionUnloadingEvent, EventResult> listener);

    void onDimensionDeleting(Function<DimensionDeletingEvent, EventResult> listener);

    void onPlayerEnteringDimension(Function<PlayerEnteringDimensionEvent, EventResult> listener);
}
