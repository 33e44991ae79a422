package net.allalia.impl;

/**
 * Thread-local creator identity, consumed by the next dimension build on the
 * same thread.
 */
public final class DimensionCreationContext {

    private static final ThreadLocal<Holder> CURRENT = new ThreadLocal<>();

    private DimensionCreationContext() {}

    public record Holder(String name, java.util.UUID uuid) {}

    public static void set(String name, java.util.UUID uuid) {
        CURRENT.set(new Holder(name, uuid));
    }

    /**
     * Clearing on read means a stored identity applies to at most one build and cannot leak into a
     * later one.
     */
    public static Holder take() {
        Holder holder = CURRENT.get();
        CURRENT.remove();
        return holder;
    }
}
