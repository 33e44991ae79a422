// Stand-in for Fabric API's Event: only the members the mod and the Minecraft stand-in call.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Listeners in registration order, and one invoker that calls them all.
 */
public final class Event<T> {

    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    /** The factory gets the live listener list and returns the invoker that walks it. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
