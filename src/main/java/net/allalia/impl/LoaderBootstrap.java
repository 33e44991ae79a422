/*
 * Binds the mod's global state to the server's lifecycle. On start it freezes AllaLiaServices and
 * runs the compatibility check. It then installs the dimension manager and persistence manager as
 * global instances before optionally reloading saved dimensions. On stop it flushes isolated
 * player data and saves if configured, and only then clears both instances.
 */
package net.allalia.impl;

import net.allalia.AllaLiaMod;
import net.allalia.api.DimensionArchitectRuntime;
import net.allalia.api.ext.AllaLiaServices;
import net.allalia.compat.CompatSelfCheck;
import net.minecraft.server.MinecraftServer;

public final class LoaderBootstrap {

    private LoaderBootstrap() {}

    public static void initMod() {
    }

    public static void onServerStarted(MinecraftServer server) {
        AllaLiaServices.freeze();
        CompatSelfCheck.run(server);

        DimensionManagerImpl manager = new DimensionManagerImpl(server);
        DimensionArchitectRuntime.setInstance(manager);

        PersistenceManagerImpl persistence = new PersistenceManagerImpl(server);
        AllaLiaMod.setPersistence(persistence);

        // Runs after both instances are installed; loading is handed the manager and persistence
        // directly.
        if (AllaLiaMod.getConfig().getPersistence().isAutoLoadOnStartup()) {
            DimensionBootstrap.loadPersistedDimensions(manager, persistence);
        }

        if (AllaLiaMod.getConfig().isLogOperations()) {
            AllaLiaMod.LOGGER.info(ConsoleLogHelper.format("allalia.log.server_started"));
        }
    }

    public static void onServerStopping(MinecraftServer server) {
        if (AllaLiaMod.getConfig().isLogOperations()) {
            AllaLiaMod.LOGGER.info(ConsoleLogHelper.format("allalia.log.server_stopping"));
        }
        // Must come before setPersistence(null), because flushForShutdown returns early when no
        // persistence manager is set.
        PlayerDimensionStore.flushForShutdown(server);
        if (AllaLiaMod.getConfig().getPersistence().isSaveOnServerStop()) {
            AllaLiaMod.saveAllDimensions();
        }
        // Cleared last, so saveAllDimensions above still sees the persistence manager.
        AllaLiaMod.setPersistence(null);
        DimensionArchitectRuntime.setInstance(null);
    }
}
