package net.allalia.registry;

/**
 * A namespace registered by a mod, with the most dimensions it may hold at once.
 */
public final class ModDimensionScope {

    private final String namespace;
    private final int maxDimensions;

    public ModDimensionScope(String namespace, int maxDimensions) {
        this.namespace = namespace;
        this.maxDimensions = maxDimensions;
    }

    public String getNamespace() { return namespace; }

    /** The namespace's quota. */
    public int getMaxDimensions() { return maxDimensions; }
}
