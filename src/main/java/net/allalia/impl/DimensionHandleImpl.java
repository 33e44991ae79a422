/*
 * Holds the record of one managed dimension: fixed identity (id, world key, server, optional
 * creator) plus mutable config, lifecycle state and spawn position. The live world is never
 * stored; getServerWorld asks the server by key on each call. State starts as LOADED and is
 * changed only through the package-private setState and the public markDeleted. Attachment changes
 * flow through persistAttachments, which saves this whole handle.
 */
package net.allalia.impl;

import java.util.UUID;

import net.allalia.AllaLiaMod;
import net.allalia.api.DimensionConfig;
import net.allalia.api.DimensionHandle;
import net.allalia.api.ext.DimensionAttachments;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

public final class DimensionHandleImpl implements DimensionHandle {
  private final String id;
  /**
   * Config, state and spawn position are volatile so that a write by a setter is seen by other
   * threads reading the getters without locking.
   */
  private volatile DimensionConfig config;
  private final class_5321<class_1937> worldKey;
  private volatile DimensionState state;
  private final MinecraftServer server;
  private volatile class_2338 spawnPosition;
  private final String createdByName;
  private final UUID createdByUuid;
  private final DimensionAttachments attachments;

  /**
   * Creator name and UUID are left null with this constructor.
   */
  public DimensionHandleImpl(String id, DimensionConfig config, class_5321<class_1937> worldKey, MinecraftServer server) {
    this(id, config, worldKey, server, null, null);
  }

  public DimensionHandleImpl(String id, DimensionConfig config, class_5321<class_1937> worldKey, MinecraftServer server,
      String createdByName, UUID createdByUuid) {
    this.id = id;
    this.config = config;
    this.worldKey = worldKey;
    this.server = server;
    // Every handle starts LOADED, even though getServerWorld can still return null if the server
    // has no world for the key.
    this.state = DimensionState.LOADED;
    this.spawnPosition = null;
    this.createdByName = createdByName;
    this.createdByUuid = createdByUuid;
    // The method reference captures this handle, so the callback saves this dimension and no
    // other.
    this.attachments = new DimensionAttachments(this::persistAttachments);
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public DimensionConfig getConfig() {
    return config;
  }

  /**
   * Throws IllegalArgumentException on null and keeps the previous config in that case.
   */
  void replaceConfig(DimensionConfig config) {
    if (config == null) {
      throw new IllegalArgumentException("config must be non-null");
    }
    this.config = config;
  }

  @Override
  public DimensionState getState() {
    return state;
  }

  /** Attachments of this dimension; changes are persisted through the persistence manager. */
  @Override
  public DimensionAttachments attachments() {
    return attachments;
  }

  public class_5321<class_1937> getWorldKey() {
    return worldKey;
  }

  public class_3218 getServerWorld() {
    // Looked up fresh each time, so the result follows whatever the server currently holds; the
    // unload path treats null as a world already gone.
    return server.method_3847(worldKey);
  }

  void setState(DimensionState state) {
    this.state = state;
  }

  public void markDeleted() {
    this.state = DimensionState.DELETED;
  }

  public class_2338 getSpawnPosition() {
    return spawnPosition;
  }

  public void setSpawnPosition(int x, int y, int z) {
    this.spawnPosition = new class_2338(x, y, z);
  }

  public void setSpawnPosition(class_2338 pos) {
    // Null clears the spawn; otherwise the result of method_10062 on pos is stored, not pos
    // itself.
    this.spawnPosition = pos == null ? null : pos.method_10062();
  }

  public String getCreatedByName() {
    return createdByName;
  }

  public UUID getCreatedByUuid() {
    return createdByUuid;
  }

  /**
   * When AllaLiaMod.getPersistence() returns null the change is not saved by this call and no
   * error is raised.
   */
  private void persistAttachments() {
    PersistenceManagerImpl persistence = AllaLiaMod.getPersistence();
    if (persistence != null) {
      persistence.save(this);
    }
  }
}
