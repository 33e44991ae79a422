package net.allalia.api;

import java.util.Optional;
import java.util.function.Supplier;

/**
 * Lightweight thread-local call context that lets third-party mods identify themselves
 * while calling into the API.
 *
 * Usage:
 *   ModCallContext.callAs("othermod", () -&gt;
 *       DimensionArchitectRuntime.get().builder("other:island").build());
 */
public final class ModCallContext {

    private static final ThreadLocal<String> CURRENT = new ThreadLocal<>();

    private ModCallContext() {}

    public static void runAs(String namespace, Runnable action) {
        // Wraps the Runnable as a Supplier returning null, so both entry points share one restore
        // path.
        callAs(namespace, () -> {
            action.run();
            return null;
        });
    }

    public static <T> T callAs(String namespace, Supplier<T> action) {
        if (namespace == null || namespace.isBlank()) {
            throw new IllegalArgumentException("namespace must be non-blank");
        }
        // Saves the outer binding so a nested callAs restores it on exit.
        final String previous = CURRENT.get();
        // Stored trimmed. Blank input was rejected above, so readers always see a non-empty
        // string.
        CURRENT.set(namespace.trim());
        try {
            return action.get();
        } finally {
            // remove() rather than set(null), so pooled threads keep no stale entry.
            if (previous == null) {
                CURRENT.remove();
            } else {
                CURRENT.set(previous);
            }
        }
    }

    /** Returns the namespace of the currently active calling mod (non-empty = bound). */
    public static Optional<String> currentNamespace() {
        String ns = CURRENT.get();
        // Unbound threads get an empty Optional.
        return ns == null || ns.isBlank() ? Optional.empty() : Optional.of(ns);
    }
}
