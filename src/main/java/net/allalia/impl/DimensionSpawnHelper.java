/*
 * Picks the first spawn point for a managed dimension and puts a block under a spawn point that
 * lacks one. computeInitialSpawnPosition tries the profile's spawn rules in order. It takes a
 * fixed point when all three fixed coordinates are set, then a ring search for the forced biome,
 * and finally computeDefaultSpawn. The default uses fixed heights for VOID and CAVE, or the
 * clamped column top at the fallback X/Z when safe-spawn search is on. Config is read through
 * AllaLiaMod.getConfig(). An IllegalStateException there falls back to built-in values: a 32-block
 * radius and searching on.
 */
package net.allalia.impl;

import net.allalia.AllaLiaMod;
import net.allalia.api.WorldType;
import net.allalia.api.worldprofile.SpawnRules;
import net.allalia.api.worldprofile.WorldPreset;
import net.allalia.api.worldprofile.WorldProfile;
import net.allalia.persistence.DimensionPersistenceManager;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

public final class DimensionSpawnHelper {

    private DimensionSpawnHelper() {}

    /**
     * A fixed point with any coordinate null is ignored as a whole, not mixed with defaults. A
     * null profile, null rules, null spawn section, or a biome search that finds nothing all fall
     * through to the default.
     */
    public static class_2338 computeInitialSpawnPosition(class_3218 world, WorldProfile worldProfile, WorldType worldType, int fallbackX, int fallbackZ) {
        if (worldProfile != null && worldProfile.getRules() != null && worldProfile.getRules().getSpawn() != null) {
            SpawnRules spawn = worldProfile.getRules().getSpawn();
            if (spawn.getFixedX() != null && spawn.getFixedY() != null && spawn.getFixedZ() != null) {
                return new class_2338(spawn.getFixedX(), spawn.getFixedY(), spawn.getFixedZ());
            }
            if (spawn.getForceBiome() != null) {
                class_2338 inBiome = findSpawnInBiome(world, spawn.getForceBiome());
                if (inBiome != null) return inBiome;
            }
        }
        return computeDefaultSpawn(world, worldProfile, worldType, fallbackX, fallbackZ);
    }

    private static class_2338 findSpawnInBiome(class_3218 world, String biomeId) {
        // Applies only when the config can't be read. A configured value is floored at 16, so the
        // search always covers at least one ring of chunks around the origin.
        int maxRadius = 32;
        try {
            maxRadius = Math.max(16, AllaLiaMod.getConfig().getTeleport().getMaxSpawnSearchRadius());
        } catch (IllegalStateException ignored) {
        }

        // For example, a configured 40 gives max(16, 40) = 40 and 40 / 16 = 2, so rings 0 to 2 are
        // searched, a 5 by 5 block of chunks around chunk (0, 0).
        int radiusChunks = Math.max(1, maxRadius / 16);
        for (int r = 0; r <= radiusChunks; r++) {
            for (int cx = -r; cx <= r; cx++) {
                for (int cz = -r; cz <= r; cz++) {
                    // Only the border of square r is visited, so each chunk is sampled once. Rings
                    // are tried from the centre outward and the first match wins. For r = 0 the
                    // single chunk (0, 0) passes, because abs(0) equals 0.
                    if (Math.abs(cx) != r && Math.abs(cz) != r) {
                        continue;
                    }

                    // Samples the middle of each chunk. Chunk (-1, 2) gives block X -16 + 8 = -8
                    // and Z 32 + 8 = 40, and -8 >> 4 is -1 again for the method_8497 call.
                    int x = cx * 16 + 8;
                    int z = cz * 16 + 8;
                    world.method_8497(x >> 4, z >> 4);
                    int y = world.method_8624(class_2902.class_2903.field_13197, x, z);
                    // A height at or below the value of method_31607 is skipped rather than tested
                    // for its biome.
                    if (y <= world.method_31607()) {
                        continue;
                    }

                    class_2338 pos = new class_2338(x, y, z);
                    // The biome's key becomes text through class_2960.toString and is compared
                    // exactly. biomeId must match that text character for character.
                    String at = world.method_23753(pos).method_40230()
                            .map(class_5321::method_29177)
                            .map(class_2960::toString)
                            .orElse("");
                    if (biomeId.equals(at)) {
                        return pos.method_10084();
                    }
                }
            }
        }
        // A null result makes computeInitialSpawnPosition fall back to computeDefaultSpawn.
        return null;
    }

    private static class_2338 computeDefaultSpawn(class_3218 world, WorldProfile worldProfile, WorldType worldType, int blockX, int blockZ) {
        // VOID is checked first, so a VOID world with a CAVE profile still gets height 64. Neither
        // case reads the config or the terrain.
        if (worldType == WorldType.VOID) {
            return new class_2338(blockX, 64, blockZ);
        }
        if (worldProfile != null && worldProfile.getPreset() == WorldPreset.CAVE) {
            return new class_2338(blockX, 160, blockZ);
        }

        // Searching stays on when the config can't be read.
        boolean searchSafe = true;
        try {
            searchSafe = AllaLiaMod.getConfig().getTeleport().isSearchSafeSpawn();
        } catch (IllegalStateException ignored) {
        }

        if (!searchSafe) {
            return new class_2338(blockX, 64, blockZ);
        }

        world.method_8497(blockX >> 4, blockZ >> 4);
        int topY = world.method_8624(class_2902.class_2903.field_13197, blockX, blockZ);
        int minY = world.method_31607() + 1;
        int maxY = world.method_31600() - 1;
        // Clamps the column top into [minY, maxY]. If method_31607 gives -64 and method_31600
        // gives 320, a top of 400 becomes 319 and a top of -64 becomes -63.
        int y = Math.max(minY, Math.min(topY, maxY));
        return new class_2338(blockX, y, blockZ);
    }

    /**
     * The position is returned unchanged either way. handle is read only in the placing branch,
     * for the warning.
     */
    public static class_2338 ensureSolidBelowAndFix(class_3218 world, class_2338 spawnPos, DimensionHandleImpl handle, DimensionPersistenceManager persistence) {
        class_2338 below = spawnPos.method_10074();
        if (world.method_8320(below).method_26212(world, below)) {
            return spawnPos;
        }
        AllaLiaMod.LOGGER.warn("[allalia] Spawn position {} in dimension {} has no solid block below; placing cobble.", spawnPos, handle.getId());
        world.method_8501(below, class_2246.field_10445.method_9564());
        return spawnPos;
    }

    /**
     * Same placement as ensureSolidBelowAndFix, but with no log line and no return value.
     */
    public static void ensureSolidBelow(class_3218 world, class_2338 spawnPos) {
        class_2338 below = spawnPos.method_10074();
        if (!world.method_8320(below).method_26212(world, below)) {
            world.method_8501(below, class_2246.field_10445.method_9564());
        }
    }
}
