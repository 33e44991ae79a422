/*
 * Fluent contract for describing a new dimension: every setter returns a DimensionBuilder so calls
 * can chain, and build() finishes with a DimensionHandle. Biomes arrive as raw ID strings and
 * gamerules as name/value string pairs, the same shapes DimensionConfig holds.
 */
package net.allalia.api;

import java.util.List;
import java.util.UUID;

import net.allalia.access.RolePermissionMatrix;
import net.allalia.api.worldprofile.WorldProfile;

/**
 * Fluent builder for creating a dimension.
 * Returned by {@link DimensionArchitect#builder(String)}.
 */
public interface DimensionBuilder {

    DimensionBuilder accessMode(AccessMode mode);

    DimensionBuilder owner(UUID owner);

    DimensionBuilder permissions(RolePermissionMatrix matrix);

    DimensionBuilder type(WorldType type);

    DimensionBuilder seed(long seed);

    DimensionBuilder allowedBiomes(List<String> biomeIds);

    DimensionBuilder mobSpawn(MobSpawnConfig mobSpawnConfig);

    DimensionBuilder gamerule(String name, String value);

    DimensionBuilder worldProfile(WorldProfile profile);

    DimensionBuilder isolatePlayerData(boolean isolate);

    DimensionBuilder autoIncrement(AutoIncrement autoIncrement);

    DimensionHandle build();
}
