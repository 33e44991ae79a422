package net.allalia.api.events;

/** Listener veto decision for cancellation-capable (before) events. */
public enum EventResult {
    /**
     * Returned by the Function listeners registered in DimensionEventRegistrar.
     */
    PASS,
    ALLOW,
    DENY
}
