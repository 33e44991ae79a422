package net.allalia.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.allalia.AllaLiaMod;
import net.allalia.api.DimensionEvents;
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

/**
 * Internal listener registry backing {@link DimensionEvents}.
 * Supports both informational notification events and cancellable lifecycle events.
 */
public final class AllaLiaEventBus {

    /**
     * Each list is guarded by synchronizing on the list itself, and every read and write must hold
     * that lock.
     */
    private static final List<DimensionEvents.Consumer<DimensionCreatedEvent>> createdListeners = new ArrayList<>();
    private static final List<DimensionEvents.Consumer<DimensionLoadedEvent>> loadedListeners = new ArrayList<>();
    private static final List<DimensionEvents.Consumer<DimensionUnloadedEvent>> unloadedListeners = new ArrayList<>();
    private static final List<DimensionEvents.Consumer<DimensionDeletedEvent>> deletedListeners = new ArrayList<>();
    private static final List<DimensionEvents.Consumer<PlayerAccessDeniedEvent>> accessDeniedListeners = new ArrayList<>();

    /**
     * Cancellable listeners return ALLOW, PASS or DENY, which are combined in fireCancellable.
     */
    private static final List<Function<DimensionCreatingEvent, EventResult>> creatingListeners = new ArrayList<>();
    private static final List<Function<DimensionUnloadingEvent, EventResult>> unloadingListeners = new ArrayList<>();
    private static final List<Function<DimensionDeletingEvent, EventResult>> deletingListeners = new ArrayList<>();
    private static final List<Function<PlayerEnteringDimensionEvent, EventResult>> playerEnteringListeners = new ArrayList<>();

    private AllaLiaEventBus() {}

    // ── Subscribe ──────────────────────────────────────────────────────────

    public static void subscribeCreated(DimensionEvents.Consumer<DimensionCreatedEvent> listener) {
        // No duplicate check: a listener added twice is called twice per event.
        synchronized (createdListeners) { createdListeners.add(listener); }
    }

    public static void subscribeLoaded(DimensionEvents.Consumer<DimensionLoadedEvent> listener) {
        synchronized (loadedListeners) { loadedListeners.add(listener); }
    }

    public static void subscribeUnloaded(DimensionEvents.Consumer<DimensionUnloadedEvent> listener) {
        synchronized (unloadedListeners) { unloadedListeners.add(listener); }
    }

    public static void subscribeDeleted(DimensionEvents.Consumer<DimensionDeletedEvent> listener) {
        synchronized (deletedListeners) { deletedListeners.add(listener); }
    }

    public static void subscribeAccessDenied(DimensionEvents.Consumer<PlayerAccessDeniedEvent> listener) {
        synchronized (accessDeniedListeners) { accessDeniedListeners.add(listener); }
    }

    public static void subscribeCreating(Function<DimensionCreatingEvent, EventResult> listener) {
        synchronized (creatingListeners) { creatingListeners.add(listener); }
    }

    public static void subscribeUnloading(Function<DimensionUnloadingEvent, EventResult> listener) {
        synchronized (unloadingListeners) { unloadingListeners.add(listener); }
    }

    public static void subscribeDeleting(Function<DimensionDeletingEvent, EventResult> listener) {
        synchronized (deletingListeners) { deletingListeners.add(listener); }
    }

    public static void subscribePlayerEntering(Function<PlayerEnteringDimensionEvent, EventResult> listener) {
        synchronized (playerEnteringListeners) { playerEnteringListeners.add(listener); }
    }

    // ── Fire ───────────────────────────────────────────────────────────────

    /**
     * Fires created notification listeners for {@code event}.
     *
     * @param event dispatched event
     */
    public static void fireCreated(DimensionCreatedEvent event) {
        // With lifecycle events disabled, nothing is logged and no listener runs.
        if (!lifecycleEventsEnabled()) {
            return;
        }
        if (shouldLogLifecycle()) {
            AllaLiaMod.LOGGER.info("[allalia] lifecycle created: {}", event.handle().getId());
        }
        fireLoop(createdListeners, event);
    }

    /**
     * Fires loaded notification listeners for {@code event}.
     *
     * @param event dispatched event
     */
    public static void fireLoaded(DimensionLoadedEvent event) {
        if (!lifecycleEventsEnabled()) {
            return;
        }
        if (shouldLogLifecycle()) {
            AllaLiaMod.LOGGER.info("[allalia] lifecycle loaded: {}", event.handle().getId());
        }
        fireLoop(loadedListeners, event);
    }

    /**
     * Fires unloaded notification listeners for {@code event}.
     *
     * @param event dispatched event
     */
    public static void fireUnloaded(DimensionUnloadedEvent event) {
        if (!lifecycleEventsEnabled()) {
            return;
        }
        if (shouldLogLifecycle()) {
            AllaLiaMod.LOGGER.info("[allalia] lifecycle unloaded: {}", event.handle().getId());
        }
        fireLoop(unloadedListeners, event);
    }

    /**
     * Fires deleted notification listeners for {@code event}.
     *
     * @param event dispatched event
     */
    public static void fireDeleted(DimensionDeletedEvent event) {
        if (!lifecycleEventsEnabled()) {
            return;
        }
        if (shouldLogLifecycle()) {
            AllaLiaMod.LOGGER.info("[allalia] lifecycle deleted: {}", event.handle().getId());
        }
        fireLoop(deletedListeners, event);
    }

    /**
     * Fires access-denied notification listeners for {@code event}.
     *
     * @param event dispatched event
     */
    public static void fireAccessDenied(PlayerAccessDeniedEvent event) {
        // Access-denied notifications follow the lifecycle-events switch, not only the logging
        // switch.
        if (!lifecycleEventsEnabled()) {
            return;
        }
        if (shouldLogAccessDenials()) {
            AllaLiaMod.LOGGER.info("[allalia] access denied dim={} player={} reason={}",
                    event.dimensionId(), event.playerId(), event.reason());
        }
        fireLoop(accessDeniedListeners, event);
    }

    /**
     * Fires cancellable creating listeners and returns whether the action was allowed.
     *
     * @param event dispatched event
     * @return {@code true} if not denied
     */
    public static boolean fireCreating(DimensionCreatingEvent event) {
        // With lifecycle events disabled, every cancellable action is allowed without asking
        // listeners.
        if (!lifecycleEventsEnabled()) {
            return true;
        }
        // PASS and ALLOW both count as allowed. Only DENY blocks the action.
        return !isDenied(fireCancellable(creatingListeners, event));
    }

    /**
     * Fires cancellable unloading listeners and returns whether the action was allowed.
     *
     * @param event dispatched event
     * @return {@code true} if not denied
     */
    public static boolean fireUnloading(DimensionUnloadingEvent event) {
        if (!lifecycleEventsEnabled()) {
            return true;
        }
        return !isDenied(fireCancellable(unloadingListeners, event));
    }

    /**
     * Fires cancellable deleting listeners and returns whether the action was allowed.
     *
     * @param event dispatched event
     * @return {@code true} if not denied
     */
    public static boolean fireDeleting(DimensionDeletingEvent event) {
        if (!lifecycleEventsEnabled()) {
            return true;
        }
        return !isDenied(fireCancellable(deletingListeners, event));
    }

    /**
     * Fires cancellable player-entering listeners and returns whether the action was allowed.
     *
     * @param event dispatched event
     * @return {@code true} if not denied
     */
    public static boolean firePlayerEntering(PlayerEnteringDimensionEvent event) {
        if (!lifecycleEventsEnabled()) {
            return true;
        }
        return !isDenied(fireCancellable(playerEnteringListeners, event));
    }

    /**
     * Returns whether lifecycle events should be dispatched based on config.
     *
     * @return {@code true} when lifecycle events are enabled
     */
    private static boolean lifecycleEventsEnabled() {
        try {
            // If reading the config throws IllegalStateException, events are still dispatched.
            // Other exceptions propagate.
            return AllaLiaMod.getConfig().getApi().isFireLifecycleEvents();
        } catch (IllegalStateException ignored) {
            return true;
        }
    }

    /**
     * Returns whether lifecycle dimension events should be logged.
     *
     * @return {@code true} when lifecycle logging is enabled
     */
    private static boolean shouldLogLifecycle() {
        try {
            return AllaLiaMod.getConfig().getLogging().isLogLifecycleEvents();
        } catch (IllegalStateException ignored) {
            // Logging defaults to off when the config cannot be read.
            return false;
        }
    }

    /**
     * Returns whether access denial events should be logged.
     *
     * @return {@code true} when access denial logging is enabled
     */
    private static boolean shouldLogAccessDenials() {
        try {
            return AllaLiaMod.getConfig().getLogging().isLogAccessDenials();
        } catch (IllegalStateException ignored) {
            return false;
        }
    }

    /**
     * Clears all registered listeners. Intended for tests only.
     */
    public static void resetForTests() {
        // Each list is cleared under its own lock. The reset is not atomic across lists.
        synchronized (createdListeners) { createdListeners.clear(); }
        synchronized (loadedListeners) { loadedListeners.clear(); }
        synchronized (unloadedListeners) { unloadedListeners.clear(); }
        synchronized (deletedListeners) { deletedListeners.clear(); }
        synchronized (accessDeniedListeners) { accessDeniedListeners.clear(); }
        synchronized (creatingListeners) { creatingListeners.clear(); }
        synchronized (unloadingListeners) { unloadingListeners.clear(); }
        synchronized (deletingListeners) { deletingListeners.clear(); }
        synchronized (playerEnteringListeners) { playerEnteringListeners.clear(); }
    }

    private static boolean isDenied(EventResult result) {
        return result == EventResult.DENY;
    }

    private static <T> void fireLoop(List<DimensionEvents.Consumer<T>> listeners, T event) {
        List<DimensionEvents.Consumer<T>> copy;
        synchronized (listeners) {
            // Dispatch iterates a snapshot, so listeners may subscribe during dispatch without
            // ConcurrentModificationException. The lock is also not held while listeners run.
            copy = List.copyOf(listeners);
        }
        for (DimensionEvents.Consumer<T> listener : copy) {
            try {
                listener.accept(event);
            } catch (Exception e) {
                AllaLiaMod.LOGGER.warn("[allalia] Event listener threw: {}", e.getMessage());
            }
        }
    }

    private static <T> EventResult fireCancellable(List<Function<T, EventResult>> listeners, T event) {
        List<Function<T, EventResult>> copy;
        synchronized (listeners) {
            copy = List.copyOf(listeners);
        }
        // Starts as PASS and becomes ALLOW only if some listener allows. A null result counts as
        // PASS. Example: PASS, ALLOW, PASS gives ALLOW.
        EventResult aggregate = EventResult.PASS;
        for (Function<T, EventResult> fn : copy) {
            try {
                EventResult result = fn.apply(event);
                if (result == EventResult.DENY) {
                    // The first DENY wins, and listeners after it are not called.
                    return EventResult.DENY;
                }
                if (result == EventResult.ALLOW) {
                    aggregate = EventResult.ALLOW;
                }
            } catch (Exception e) {
                // A throwing listener counts as PASS, so it cannot deny the action.
                AllaLiaMod.LOGGER.warn("[allalia] Cancellable listener threw: {}", e.getMessage());
            }
        }
        return aggregate;
    }
}
