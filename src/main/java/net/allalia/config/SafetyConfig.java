package net.allalia.config;

/** Safety guard flags -- config section {@code "safety"}. */
public final class SafetyConfig {
    /**
     * These are plain immutable flags. The guarding itself happens wherever the getters are read.
     */
    private final boolean pathTraversalGuard;
    private final boolean forbidMinecraftNamespace;
    private final boolean forbidReservedIds;

    /** Construct from raw values. */
    public SafetyConfig(boolean pathTraversalGuard, boolean forbidMinecraftNamespace, boolean forbidReservedIds) {
        this.pathTraversalGuard = pathTraversalGuard;
        this.forbidMinecraftNamespace = forbidMinecraftNamespace;
        this.forbidReservedIds = forbidReservedIds;
    }

    /** Enable confinement of dimension directories against path traversal. */
    public boolean isPathTraversalGuard() {
        return pathTraversalGuard;
    }

    /** Reject {@code minecraft:*} custom ids. */
    public boolean isForbidMinecraftNamespace() {
        return forbidMinecraftNamespace;
    }

    /** Reject reserved dimension ids. */
    public boolean isForbidReservedIds() {
        return forbidReservedIds;
    }

}
