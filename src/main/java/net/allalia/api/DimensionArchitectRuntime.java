package net.allalia.api;

import org.slf4j.LoggerFactory;

/**
 * Static runtime holder for the {@link DimensionArchitect} instance.
 *
 * <p>The instance is a <em>write-once</em> slot. The first call to
 * {@link #setInstance(DimensionArchitect)} stores the impl; subsequent attempts with a
 * different impl are <strong>refused with a warning log</strong> rather than
 * silently overwriting. Passing {@code null} clears the slot.
 *
 * <p>Same rule applies to
 * {@link #setReloadConfigCallback(Runnable)}.
 *
 * <p>{@link #reloadConfig()} runs the registered callback; if nothing has been
 * registered, the call is a no-op.
 */
public final class DimensionArchitectRuntime {

    private DimensionArchitectRuntime() {}

    private static volatile DimensionArchitect instance;
    private static volatile Runnable reloadConfigCallback;

    // ------------------------------------------------------------------
    // Instance setter / getters
    // ------------------------------------------------------------------

    /**
     * Sets the {@link DimensionArchitect} instance.
     *
     * <p>Pass {@code null} to clear the instance. A non-null call with a different
     * impl after an instance is already set is refused; a warning is logged.
     */
    public static void setInstance(DimensionArchitect impl) {
        // Reads the volatile field once so the check and the write below use one snapshot.
        var cur = instance;
        // Null always clears the slot and skips the write-once check, even when a different
        // instance is set.
        if (impl == null) {
            instance = null;
            return;
        }
        // Setting the same instance again passes through. Only a different non-null impl is
        // refused, and it leaves the current one in place.
        if (cur != null && cur != impl) {
            LoggerFactory.getLogger("allalia")
                    .warn("[allalia] DimensionArchitectRuntime.setInstance refused: instance already set");
            return;
        }
        instance = impl;
    }

    /**
     * Registers the reload-config callback.
     * Subsequent calls with a different callback are refused with a warning.
     */
    public static void setReloadConfigCallback(Runnable callback) {
        var cur = reloadConfigCallback;
        if (callback == null) {
            reloadConfigCallback = null;
            return;
        }
        if (cur != null && cur != callback) {
            LoggerFactory.getLogger("allalia")
                    .warn("[allalia] DimensionArchitectRuntime.setReloadConfigCallback refused: already set");
            return;
        }
        reloadConfigCallback = callback;
    }

    /** Invokes the registered reload callback (no-op if unset). */
    public static void reloadConfig() {
        // Copies to a local so a concurrent clear between the null check and run() cannot cause a
        // NullPointerException.
        var cb = reloadConfigCallback;
        if (cb != null) {
            // Runs on the caller's thread, and any exception from the callback reaches the caller.
            cb.run();
        }
    }

    /** Returns the instance, or throws if not yet initialized. */
    public static DimensionArchitect get() {
        // A single read, so the value checked is the value returned.
        var current = instance;
        if (current == null) {
            throw new IllegalStateException(
                    "DimensionArchitect API is not initialized (no server or mod not loaded)");
        }
        return current;
    }

    /**
     * Returns the instance, or {@code null} if not initialized.
     * Useful for code paths that are gracefully no-op when the API is absent.
     */
    public static DimensionArchitect getOrNull() {
        // Null before the first setInstance and after setInstance(null).
        return instance;
    }
}
