package net.allalia.fabric.impl;

import net.allalia.api.WorldType;
import net.allalia.api.worldprofile.SpawnRules;
import net.allalia.api.worldprofile.WorldPreset;
import net.allalia.api.worldprofile.WorldProfile;
import net.allalia.fabric.DimensionArchitectFabric;
import net.allalia.persistence.DimensionPersistenceManager;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

/**
 * Computes and adjusts spawn positions for created dimensions (SpawnRules, surface/void/cave logic).
 */
public final class DimensionSpawnHelper {

    private DimensionSpawnHelper() {
    }

    /**
     * Computes the initial spawn position for a new dimension from creation params (WorldProfile/SpawnRules and world type).
     */
    public static class_2338 computeInitialSpawnPosition(
            class_3218 world,
            WorldProfile worldProfile,
            WorldType worldType,
            int fallbackX,
            int fallbackZ) {

        if (worldProfile != null && worldProfile.getRules() != null && worldProfile.getRules().getSpawn() != null) {
            SpawnRules spawn = worldProfile.getRules().getSpawn();

            // A fixed position is used only when all three coordinates are set; a partial set
            // falls through.
            if (spawn.getFixedX() != null && spawn.getFixedY() != null && spawn.getFixedZ() != null) {
                return new class_2338(spawn.getFixedX(), spawn.getFixedY(), spawn.getFixedZ());
            }
            if (spawn.getForceBiome() != null) {
                class_2338 found = findSpawnInBiome(world, spawn.getForceBiome());
                // If the biome is not found in the scanned area, the default spawn is used
                // instead.
                if (found != null) {
                    return found;
                }
            }
        }
        return computeDefaultSpawn(world, worldProfile, worldType, fallbackX, fallbackZ);
    }

    /** Scans chunk rings outward from the origin (up to 8 chunks) for a surface position in the given biome. */
    @SuppressWarnings("deprecation")
    private static class_2338 findSpawnInBiome(class_3218 world, String biomeId) {
        // Ring r checks only its border columns (8r of them, 1 for r = 0). Rings 0..8 cover a
        // 17x17 grid of 289 chunk columns.
        int radiusChunks = 8;
        for (int r = 0; r <= radiusChunks; r++) {
            for (int cx = -r; cx <= r; cx++) {
                for (int cz = -r; cz <= r; cz++) {
                    if (Math.abs(cx) != r && Math.abs(cz) != r) continue;
                    // Column at the chunk centre: cx = -2 gives x = -24, and -24 >> 4 is -2 again.
                    int x = cx * 16 + 8;
                    int z = cz * 16 + 8;
                    world.method_8497(x >> 4, z >> 4);
                    int y = world.method_8624(class_2902.class_2903.field_13197, x, z);
                    // Columns whose height is not above method_31607() are skipped.
                    if (y > world.method_31607()) {
                        class_2338 pos = new class_2338(x, y, z);
                        String at = world.method_23753(pos).method_40230()
                                .map(class_5321::method_29177)
                                .map(class_2960::toString)
                                .orElse("");
                        if (biomeId.equals(at)) {
                            // Returns the position from method_10084() on the matching column, not
                            // the column position itself.
                            return pos.method_10084();
                        }
                    }
                }
            }
        }
        return null;
    }

    private static class_2338 computeDefaultSpawn(class_3218 world, WorldProfile worldProfile, WorldType worldType, int blockX, int blockZ) {
        // VOID and CAVE use fixed heights (64 and 160) without sampling the world.
        if (worldType == WorldType.VOID) {
            return new class_2338(blockX, 64, blockZ);
        }
        if (worldProfile != null && worldProfile.getPreset() == WorldPreset.CAVE) {
            return new class_2338(blockX, 160, blockZ);
        }
        world.method_8497(blockX >> 4, blockZ >> 4);
        int topY = world.method_8624(class_2902.class_2903.field_13197, blockX, blockZ);
        int minY = world.method_31607() + 1;
        int maxY = world.method_31600() - 1;
        // Clamped into [method_31607()+1, method_31600()-1]. With those at -64 and 320, topY 70
        // gives 71 and topY 400 gives 319.
        int y = Math.max(minY, Math.min(topY + 1, maxY));
        return new class_2338(blockX, y, blockZ);
    }

    /**
     * Ensures the spawn position has a solid block below.
     * If not, finds a valid spawn at the current (x,z) via the surface heightmap, updates the handle
     * and persists; otherwise places a block below the spawn position.
     *
     * @param world       resolved server world
     * @param spawnPos    current spawn position
     * @param handle      dimension handle (spawn position will be updated if recalculated)
     * @param persistence persistence manager to save handle after spawn update, or null
     * @return the spawn position to use (possibly recalculated)
     */
    @SuppressWarnings("deprecation")
    public static class_2338 ensureSolidBelowAndFix(class_3218 world, class_2338 spawnPos, FabricDimensionHandle handle, DimensionPersistenceManager persistence) {
        class_2338 below = spawnPos.method_10074();
        // Already supported: nothing is changed, logged or saved.
        if (world.method_8320(below).method_26212(world, below)) {
            return spawnPos;
        }
        DimensionArchitectFabric.LOGGER.warn("[allalia] Spawn position {} in dimension {} has no solid block below; recalculating.", spawnPos, handle.getId());

        int x = spawnPos.method_10263();
        int z = spawnPos.method_10260();
        world.method_8497(x >> 4, z >> 4);
        int topY = world.method_8624(class_2902.class_2903.field_13197, x, z);
        int minY = world.method_31607() + 1;
        int maxY = world.method_31600() - 1;
        // Strict upper bound keeps topY + 1 at or below maxY.
        if (topY >= minY && topY < maxY) {
            class_2338 newSpawn = new class_2338(x, topY + 1, z);
            // The handle is updated before saving so the persisted record holds the new spawn.
            handle.setSpawnPosition(newSpawn);
            if (persistence != null) {
                persistence.save(handle);
            }
            return newSpawn;
        }

        // When the column gives no usable height, the spawn stays and a block is placed under it.
        // The handle is neither updated nor saved.
        world.method_8501(below, class_2246.field_10445.method_9564());
        return spawnPos;
    }

    /**
     * Places a block below the spawn position if there is no solid block there.
     */
    public static void ensureSolidBelow(class_3218 world, class_2338 spawnPos) {
        class_2338 below = spawnPos.method_10074();
        if (!world.method_8320(below).method_26212(world, below)) {
            world.method_8501(below, class_2246.field_10445.method_9564());
        }
    }
}
