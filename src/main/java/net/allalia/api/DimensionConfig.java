/*
 * Immutable snapshot of one dimension's settings: ID, world type, seed, biome and mob-spawn rules,
 * gamerules, world profile, access policy and player-data isolation flag. The three shorter
 * constructors each delegate to the nine-argument one and fill the fields they omit with null.
 * Only the gamerule map is copied; every other reference is stored as given and may be null.
 */
package net.allalia.api;

import java.util.Collections;
import java.util.Map;

import net.allalia.access.AccessPolicy;
import net.allalia.api.worldprofile.WorldProfile;

public final class DimensionConfig {

    private final String dimensionId;
    private final WorldType worldType;
    private final long seed;
    private final BiomeConfig biomeConfig;
    private final MobSpawnConfig mobSpawnConfig;
    private final Map<String, String> gamerules;
    private final WorldProfile worldProfile;
    private final AccessPolicy accessPolicy;
    /** Null means no per-dimension override. TRUE=isolated, FALSE=shared. */
    private final Boolean isolatePlayerData;

    public DimensionConfig(
            String dimensionId,
            WorldType worldType,
            long seed,
            BiomeConfig biomeConfig,
            MobSpawnConfig mobSpawnConfig,
            Map<String, String> gamerules) {
        this(dimensionId, worldType, seed, biomeConfig, mobSpawnConfig, gamerules, null, null, null);
    }

    public DimensionConfig(
            String dimensionId,
            WorldType worldType,
            long seed,
            BiomeConfig biomeConfig,
            MobSpawnConfig mobSpawnConfig,
            Map<String, String> gamerules,
            WorldProfile worldProfile) {
        this(dimensionId, worldType, seed, biomeConfig, mobSpawnConfig, gamerules, worldProfile, null, null);
    }

    public DimensionConfig(
            String dimensionId,
            WorldType worldType,
            long seed,
            BiomeConfig biomeConfig,
            MobSpawnConfig mobSpawnConfig,
            Map<String, String> gamerules,
            WorldProfile worldProfile,
            AccessPolicy accessPolicy) {
        // Leaves isolatePlayerData null, meaning no isolation override.
        this(dimensionId, worldType, seed, biomeConfig, mobSpawnConfig, gamerules, worldProfile, accessPolicy, null);
    }

    public DimensionConfig(
            String dimensionId,
            WorldType worldType,
            long seed,
            BiomeConfig biomeConfig,
            MobSpawnConfig mobSpawnConfig,
            Map<String, String> gamerules,
            WorldProfile worldProfile,
            AccessPolicy accessPolicy,
            Boolean isolatePlayerData) {
        this.dimensionId = dimensionId;
        this.worldType = worldType;
        this.seed = seed;
        this.biomeConfig = biomeConfig;
        this.mobSpawnConfig = mobSpawnConfig;
        // A null map becomes empty; otherwise Map.copyOf takes an unmodifiable copy, so later
        // changes to the caller's map don't show here, and a null key or value throws
        // NullPointerException.
        this.gamerules = gamerules == null ? Map.of() : Map.copyOf(gamerules);
        this.worldProfile = worldProfile;
        this.accessPolicy = accessPolicy;
        // Boxed so three states survive: TRUE, FALSE, or null for no override; callers must check
        // for null before unboxing.
        this.isolatePlayerData = isolatePlayerData;
    }

    public String getDimensionId() {
        return dimensionId;
    }

    public WorldType getWorldType() {
        return worldType;
    }

    public long getSeed() {
        return seed;
    }

    public BiomeConfig getBiomeConfig() {
        // May be null when the caller passed none; nothing here substitutes BiomeConfig.all().
        return biomeConfig;
    }

    public MobSpawnConfig getMobSpawnConfig() {
        return mobSpawnConfig;
    }

    public Map<String, String> getGamerules() {
        // The stored map is already unmodifiable from Map.copyOf, so this wrapper only adds
        // another read-only view of it.
        return Collections.unmodifiableMap(gamerules);
    }

    public WorldProfile getWorldProfile() {
        return worldProfile;
    }

    /** @return the access policy, may be {@code null}. */
    public AccessPolicy getAccessPolicy() {
        return accessPolicy;
    }

    /**
     * Per-dimension override for player-data isolation. {@code null} means no
     * override was given.
     */
    public Boolean getIsolatePlayerData() {
        return isolatePlayerData;
    }
}
