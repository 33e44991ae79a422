package net.allalia.impl;

import java.util.concurrent.Executor;

import net.minecraft.class_1937;
import net.minecraft.class_32;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

/**
 * Internal accessor giving access to the server's level storage session,
 * worker executor and world map.
 */
public interface AllaLiaServerAccess {

    /**
     * Returns the server's level storage session handle.
     *
     * @return level storage session
     */
    class_32.class_5143 getSession();

    /**
     * Returns the server's worker executor.
     *
     * @return worker executor
     */
    Executor getWorkerExecutor();

    /**
     * Registers a world in the server's world map.
     *
     * @param worldKey registry key for the world
     * @param world    fully constructed world
     */
    void registerWorld(class_5321<class_1937> worldKey, class_3218 world);

    /**
     * Removes a world from the server's world map.
     *
     * @param worldKey registry key for the world
     * @return {@code true} if the world was registered and removed
     */
    boolean unregisterWorld(class_5321<class_1937> worldKey);
}
