package net.allalia.impl;

import net.allalia.AllaLiaMod;
import net.allalia.compat.BlockOps;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

/**
 * Ensures a SkyBlock-style starter platform at the spawn position in
 * Skyblock-mode dimensions.
 *
 * <p>The platform is built at the configurable platform Y level (default 100)
 * centered on block x=0, z=0; the spawn position is 1 block above it
 * (default Y=101). All values read lazily from
 * {@link AllaLiaMod#getConfig()}.
 */
public final class SkyblockPlatformBuilder {

    /** Platform Y level (default 100). */
    public static final int PLATFORM_Y = 100;

    /** Spawn position Y (default 101). */
    public static final int SPAWN_Y = 101;

    private SkyblockPlatformBuilder() {}

    /**
     * Read the platform Y from config, falling back to {@link #PLATFORM_Y}
     * if config is not yet available.
     */
    public static int platformY() {
        // Read from config on every call, not cached; an IllegalStateException from the config
        // lookup falls back to the constant.
        try {
            return AllaLiaMod.getConfig().getTeleport().getSkyblockPlatformY();
        } catch (IllegalStateException e) {
            return PLATFORM_Y;
        }
    }

    /** Read the spawn Y from config, falling back to {@link #SPAWN_Y}. */
    public static int spawnY() {
        try {
            return AllaLiaMod.getConfig().getTeleport().getSkyblockSpawnY();
        } catch (IllegalStateException e) {
            return SPAWN_Y;
        }
    }

    /**
     * Ensure a 3×3 platform with one extra block on top of its centre
     * exists at {@link #platformY()} around x=0, z=0.
     *
     * <p>Idempotent: if the centre block is already solid, the platform is
     * assumed to be present and no further work is done.
     */
    public static void ensurePlatform(class_3218 world) {
        // The centre block doubles as the "already built" marker for the whole platform.
        class_2338 centerPos = new class_2338(0, platformY(), 0);
        // Only the centre is checked, so a solid centre with missing edge blocks is left as it is.
        if (BlockOps.isSolid(world, centerPos)) return;

        // 3×3 platform
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                // Nine blocks in total, for example dx=-1, dz=1 gives (-1, platformY, 1).
                BlockOps.setBlock(world, centerPos.method_10069(dx, 0, dz),
                    class_2246.field_10340);
            }
        }
        // Single block on top of centre
        BlockOps.setBlock(world, centerPos.method_10084(), class_2246.field_10336);
    }
}
