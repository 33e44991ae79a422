package net.allalia.fabric.impl;

import java.util.concurrent.Executor;

import net.minecraft.class_1937;
import net.minecraft.class_32;
import net.minecraft.class_3218;
import net.minecraft.class_5321;

/**
 * Bridge interface giving access to server internals needed to create dimensions at runtime.
 */
public interface AllaLiaServerAccess {

    /**
     * Both getters expose existing server state that runtime dimension creation reuses.
     */
    class_32.class_5143 getSession();

    Executor getWorkerExecutor();

    /**
     * Registers a new server world under the given key.
     */
    void registerWorld(class_5321<class_1937> key, class_3218 world);
}
