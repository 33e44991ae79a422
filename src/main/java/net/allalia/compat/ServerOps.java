package net.allalia.compat;

import java.util.concurrent.Executor;

import net.allalia.impl.AllaLiaServerAccess;
import net.minecraft.class_1937;
import net.minecraft.class_32;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.server.MinecraftServer;

/**
 * Accessors into {@link AllaLiaServerAccess}, populated via mixin on
 * {@link MinecraftServer}.
 */
public final class ServerOps {
    private ServerOps() {
    }

    /**
     * Succeeds only when the mixin has added AllaLiaServerAccess to the server. Every other
     * method here goes through this check, so all of them throw the same IllegalStateException
     * without it.
     */
    public static AllaLiaServerAccess access(MinecraftServer server) {
        if (server instanceof AllaLiaServerAccess access) {
            return access;
        }
        throw new IllegalStateException("[allalia] MinecraftServer mixin not applied — cannot access server internals");
    }

    public static Executor workerExecutor(MinecraftServer server) {
        return access(server).getWorkerExecutor();
    }

    public static class_32.class_5143 session(MinecraftServer server) {
        return access(server).getSession();
    }

    public static boolean unregisterWorld(MinecraftServer server, class_5321<class_1937> key) {
        return access(server).unregisterWorld(key);
    }

    public static void registerWorld(MinecraftServer server, class_5321<class_1937> key, class_3218 world) {
        access(server).registerWorld(key, world);
    }
}
