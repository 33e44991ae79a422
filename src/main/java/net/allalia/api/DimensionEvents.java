/*
 * Static registration front for dimension lifecycle listeners: each method hands its listener
 * straight to the matching AllaLiaEventBus subscribe method and keeps no state of its own. Void
 * events take the nested Consumer, while the four cancelable ones (creating, unloading, deleting,
 * player entering) take a Function that returns an EventResult. The private constructor means the
 * class is only used through its static methods.
 */
package net.allalia.api;

import java.util.function.Function;

import net.allalia.api.events.DimensionCreatedEvent;
import net.allalia.api.events.DimensionCreatingEvent;
import net.allalia.api.events.DimensionDeletedEvent;
import net.allalia.api.events.DimensionDeletingEvent;
import net.allalia.api.events.DimensionLoadedEvent;
import net.allalia.api.events.DimensionUnloadedEvent;
import net.allalia.api.events.DimensionUnloadingEvent;
import net.allalia.api.events.EventResult;
import net.allalia.api.events.PlayerAccessDeniedEvent;
import net.allalia.api.events.PlayerEnteringDimensionEvent;
import net.allalia.impl.AllaLiaEventBus;

/**
 * Public-facing helper that allows third-party mods to subscribe to dimension lifecycle events
 * without depending on the internal {@code net.allalia.impl.AllaLiaEventBus} implementation.
 */
public final class DimensionEvents {

    private DimensionEvents() {}

    // ------------------------------------------------------------------
    // Void events
    // ------------------------------------------------------------------

    public static void onDimensionCreated(Consumer<DimensionCreatedEvent> listener) {
        // Nothing is checked here; the listener, even null, is passed as-is to the bus.
        AllaLiaEventBus.subscribeCreated(listener);
    }

    public static void onDimensionLoaded(Consumer<DimensionLoadedEvent> listener) {
        AllaLiaEventBus.subscribeLoaded(listener);
    }

    public static void onDimensionUnloaded(Consumer<DimensionUnloadedEvent> listener) {
        AllaLiaEventBus.subscribeUnloaded(listener);
    }

    public static void onDimensionDeleted(Consumer<DimensionDeletedEvent> listener) {
        AllaLiaEventBus.subscribeDeleted(listener);
    }

    /**
     * Access denial goes through the void path, so its listeners observe the event but return no
     * EventResult.
     */
    public static void onPlayerAccessDenied(Consumer<PlayerAccessDeniedEvent> listener) {
        AllaLiaEventBus.subscribeAccessDenied(listener);
    }

    // ------------------------------------------------------------------
    // Cancelable events (Function returning EventResult)
    // ------------------------------------------------------------------

    public static void onDimensionCreating(Function<DimensionCreatingEvent, EventResult> listener) {
        // The returned EventResult is the listener's answer for the pending creation; how the bus
        // acts on it lies outside this class.
        AllaLiaEventBus.subscribeCreating(listener);
    }

    public static void onDimensionUnloading(Function<DimensionUnloadingEvent, EventResult> listener) {
        AllaLiaEventBus.subscribeUnloading(listener);
    }

    public static void onDimensionDeleting(Function<DimensionDeletingEvent, EventResult> listener) {
        AllaLiaEventBus.subscribeDeleting(listener);
    }

    public static void onPlayerEnteringDimension(Function<PlayerEnteringDimensionEvent, EventResult> listener) {
        AllaLiaEventBus.subscribePlayerEntering(listener);
    }

    // ------------------------------------------------------------------
    // Listener interface for void events
    // ------------------------------------------------------------------
    @FunctionalInterface
    public interface Consumer<T> {
        /**
         * This is the nested interface, not java.util.function.Consumer, which the file doesn't
         * import; lambdas and method references fit it, but an existing
         * java.util.function.Consumer object must be adapted, for example with c::accept.
         */
        void accept(T t);
    }
}
