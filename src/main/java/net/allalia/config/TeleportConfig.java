package net.allalia.config;

/** Teleport and evacuation policy -- config section {@code "teleport"}. */
public final class TeleportConfig {
    /**
     * No range checks: Y values, platform size and search radius are stored unchecked, so zero or
     * negative values reach callers as given.
     */
    private final int skyblockPlatformY;
    private final int skyblockSpawnY;
    private final boolean voidPlatformOnTp;
    private final int voidPlatformSize;
    private final boolean searchSafeSpawn;
    private final int maxSpawnSearchRadius;
    private final String evacuateTarget;

    /** Construct from raw values. Null {@code evacuateTarget} defaults to overworld. */
    public TeleportConfig(
        int skyblockPlatformY,
        int skyblockSpawnY,
        boolean voidPlatformOnTp,
        int voidPlatformSize,
        boolean searchSafeSpawn,
        int maxSpawnSearchRadius,
        String evacuateTarget
    ) {
        this.skyblockPlatformY = skyblockPlatformY;
        this.skyblockSpawnY = skyblockSpawnY;
        this.voidPlatformOnTp = voidPlatformOnTp;
        this.voidPlatformSize = voidPlatformSize;
        this.searchSafeSpawn = searchSafeSpawn;
        this.maxSpawnSearchRadius = maxSpawnSearchRadius;
        // Only null falls back to the overworld. An empty or unknown id is kept and has to be
        // handled where the target is resolved.
        this.evacuateTarget = evacuateTarget != null ? evacuateTarget : "minecraft:overworld";
    }

    /** Skyblock platform block Y. */
    public int getSkyblockPlatformY() {
        return skyblockPlatformY;
    }

    /** Player spawn Y on skyblock dimensions. */
    public int getSkyblockSpawnY() {
        return skyblockSpawnY;
    }

    /** Place a platform before teleporting into the void. */
    public boolean isVoidPlatformOnTp() {
        return voidPlatformOnTp;
    }

    /** Platform side length in blocks. */
    public int getVoidPlatformSize() {
        return voidPlatformSize;
    }

    /** Search for a safe spot when the spawn block is unsafe. */
    public boolean isSearchSafeSpawn() {
        return searchSafeSpawn;
    }

    /** Maximum radius for the safe spawn search. */
    public int getMaxSpawnSearchRadius() {
        return maxSpawnSearchRadius;
    }

    /** Evacuation teleport target dimension id. */
    public String getEvacuateTarget() {
        return evacuateTarget;
    }

}
