package net.allalia.fabric.impl;

import net.allalia.api.DimensionConfig;
import net.allalia.api.DimensionHandle;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * Fabric implementation of DimensionHandle.
 * Provides access to dimension state and Fabric-specific operations.
 */
public final class FabricDimensionHandle implements DimensionHandle {
    
    private final String id;
    private final DimensionConfig config;
    private final class_5321<class_1937> worldKey;
    /**
     * Volatile because setState and getState may run on different threads; a write is seen by the
     * next read without locking.
     */
    private volatile DimensionHandle.DimensionState state;
    private final MinecraftServer server;
    private volatile class_2338 spawnPosition;
    
    /**
     * Creates a handle in the LOADED state.
     *
     * @param id the internal dimension id (local id)
     * @param config the dimension configuration
     * @param worldKey the Minecraft ResourceKey
     * @param server the Minecraft server
     */
    public FabricDimensionHandle(String id, DimensionConfig config,
                                 class_5321<class_1937> worldKey, MinecraftServer server) {
        this.id = id;
        this.config = config;
        this.worldKey = worldKey;
        this.server = server;
        // Starts LOADED because the builder creates the handle only after the world has been
        // created.
        this.state = DimensionHandle.DimensionState.LOADED;
        this.spawnPosition = null; // Inizialmente nessuno spawn forzato
    }
    
    @Override
    public String getId() {
        return this.id;
    }
    
    @Override
    public DimensionConfig getConfig() {
        return this.config;
    }
    
    @Override
    public DimensionHandle.DimensionState getState() {
        return this.state;
    }
    
    /**
     * Gets the Minecraft ResourceKey for this dimension.
     * Fabric-specific method.
     *
     * @return the world key
     */
    public class_5321<class_1937> getWorldKey() {
        return this.worldKey;
    }
    
    /**
     * Gets the ServerWorld instance for this dimension.
     * Fabric-specific method.
     *
     * @return the ServerWorld, or null if not available
     */
    public class_3218 getServerWorld() {
        // Looked up on every call rather than cached, so the result follows whatever world the
        // server currently holds for this key.
        return this.server.method_3847(this.worldKey);
    }
    
    /**
     * Updates the internal state of this handle.
     * Package-private.
     *
     * @param state the new state
     */
    void setState(DimensionHandle.DimensionState state) {
        this.state = state;
    }

    /**
     * Null until a setter stores a position, and again after setSpawnPosition(null).
     */
    public class_2338 getSpawnPosition() {
        return this.spawnPosition;
    }

    public void setSpawnPosition(int x, int y, int z) {
        // A fresh instance on each call, so no outside code holds a reference to the stored
        // position.
        this.spawnPosition = new class_2338(x, y, z);
    }

    public void setSpawnPosition(class_2338 pos) {
        // Copia il BlockPos per evitare modifiche esterne
        this.spawnPosition = (pos == null) ? null : pos.method_10062();
    }
}
