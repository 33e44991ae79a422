/*
 * Constructs a class_3218 from the fields of a LevelCreationRequest, using the worker executor
 * from the server's AllaLiaServerAccess, then registers the new world under its key through the
 * same interface and returns it.
 */
package net.allalia.compat;

import java.util.List;

import net.allalia.impl.AllaLiaServerAccess;
import net.minecraft.class_3218;

/**
 * Builds and registers {@link class_3218} instances through {@link AllaLiaServerAccess}.
 */
public final class LevelFactory {
    private LevelFactory() {
    }

    /** Creates the world and registers it with the server. */
    public static class_3218 create(LevelCreationRequest request) {
        // This direct cast throws ClassCastException when the server does not implement
        // AllaLiaServerAccess, unlike ServerOps.access, which throws IllegalStateException.
        AllaLiaServerAccess serverAccess = (AllaLiaServerAccess) request.server();
        class_3218 world = new class_3218(
                request.server(),
                serverAccess.getWorkerExecutor(),
                request.session(),
                request.properties(),
                request.worldKey(),
                request.dimensionOptions(),
                request.progressListener(),
                false,
                request.seed(),
                List.of(),
                true,
                request.randomSequences());
        // Registration follows construction, so if the constructor throws, registerWorld is never
        // called.
        serverAccess.registerWorld(request.worldKey(), world);
        return world;
    }
}
