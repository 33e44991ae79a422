package net.allalia.fabric.impl;

import java.util.ArrayList;
import java.util.List;

import net.allalia.api.events.PlayerAccessDeniedEvent;
import net.allalia.fabric.DimensionArchitectFabric;

/**
 * Fabric implementation of the event bus.
 * Provides a listener-style dispatch for allalia API events.
 *
 * <p>See {@link PlayerAccessDeniedEvent} for event structure.</p>
 */
public final class FabricEventBus {

    /**
     * A plain ArrayList; every access goes through synchronized on the list itself.
     */
    private static final List<Consumer<PlayerAccessDeniedEvent>> accessDeniedListeners = new ArrayList<>();

    private FabricEventBus() {}

    /**
     * Listens for PlayerAccessDeniedEvent.
     */
    public static void subscribeAccessDenied(Consumer<PlayerAccessDeniedEvent> listener) {
        // There is no unsubscribe, and the same listener added twice is called twice per event.
        synchronized (accessDeniedListeners) {
            accessDeniedListeners.add(listener);
        }
    }

    /**
     * Fires PlayerAccessDeniedEvent to all subscribed listeners.
     *
     * <p>Listeners are invoked synchronously on a snapshot of the listener list;
     * exceptions thrown by a listener are logged and do not stop dispatch.</p>
     */
    public static void fireAccessDenied(PlayerAccessDeniedEvent event) {
        List<Consumer<PlayerAccessDeniedEvent>> copy;
        synchronized (accessDeniedListeners) {
            // The copy is taken under the lock, and listeners run after it is released. A listener
            // that subscribes during dispatch is not called for the current event.
            copy = List.copyOf(accessDeniedListeners);
        }
        for (Consumer<PlayerAccessDeniedEvent> c : copy) {
            try {
                c.accept(event);
            } catch (Exception e) {
                DimensionArchitectFabric.LOGGER.warn("[allalia] AccessDenied listener threw: {}", e.getMessage());
            }
        }
    }

    /**
     * Functional interface for event consumers.
     */
    @FunctionalInterface
    public interface Consumer<T> {
        void accept(T value);
    }
}
