package net.allalia.persistence;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.allalia.access.DimensionRole;
import net.allalia.api.DimensionConfig;
import net.allalia.api.worldprofile.WorldProfile;

/**
 * The saved metadata.json contents for one dimension. Immutable: the role and attachment maps
 * are copied when the snapshot is made, and a null map becomes an empty one.
 */
public final class DimensionSnapshot {

    private final String dimensionId;
    private final DimensionConfig config;
    private final long createdAtMillis;
    private final int formatVersion;
    private final WorldProfile worldProfile;
    private final Map<UUID, DimensionRole> roles;
    private final Integer spawnX;
    private final Integer spawnY;
    private final Integer spawnZ;
    private final Map<String, String> attachments;
    private final String createdByName;
    private final UUID createdByUuid;

    /**
     * Spawn coordinates, world profile and creator may be null when unknown.
     */
    public DimensionSnapshot(String dimensionId, DimensionConfig config, long createdAtMillis,
                             int formatVersion, WorldProfile worldProfile,
                             Map<UUID, DimensionRole> roles,
                             Integer spawnX, Integer spawnY, Integer spawnZ,
                             Map<String, String> attachments,
                             String createdByName, UUID createdByUuid) {
        this.dimensionId = dimensionId;
        this.config = config;
        this.createdAtMillis = createdAtMillis;
        this.formatVersion = formatVersion;
        this.worldProfile = worldProfile;
        this.roles = roles == null ? Map.of() : Collections.unmodifiableMap(new LinkedHashMap<>(roles));
        this.spawnX = spawnX;
        this.spawnY = spawnY;
        this.spawnZ = spawnZ;
        this.attachments = attachments == null ? Map.of() : Collections.unmodifiableMap(new LinkedHashMap<>(attachments));
        this.createdByName = createdByName;
        this.createdByUuid = createdByUuid;
    }

    public String getDimensionId() { return dimensionId; }

    public DimensionConfig getConfig() { return config; }

    public long getCreatedAtMillis() { return createdAtMillis; }

    public int getFormatVersion() { return formatVersion; }

    public WorldProfile getWorldProfile() { return worldProfile; }

    /** Player roles by UUID; never null. */
    public Map<UUID, DimensionRole> getRoles() { return roles; }

    public Integer getSpawnX() { return spawnX; }

    public Integer getSpawnY() { return spawnY; }

    public Integer getSpawnZ() { return spawnZ; }

    /** Serialized attachments by namespaced id, in saved order; never null. */
    public Map<String, String> getAttachments() { return attachments; }

    public String getCreatedByName() { return createdByName; }

    public UUID getCreatedByUuid() { return createdByUuid; }
}
