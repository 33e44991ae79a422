/*
 * Fabric entry point that sets up the shared AllaLiaMod core with a ConfigLoaderImpl, then links
 * that core to the loader: it points the runtime reload callback at AllaLiaMod, registers commands
 * with the loaded config, and hooks the server start and stop events into LoaderBootstrap. The
 * static methods below hold no state of their own and delegate to AllaLiaMod.
 */
package net.allalia.fabric;

import net.allalia.AllaLiaMod;
import net.allalia.api.DimensionArchitectRuntime;
import net.allalia.config.ConfigLoader;
import net.allalia.config.AllaLiaConfig;
import net.allalia.fabric.command.CommandRegistry;
import net.allalia.impl.ConfigLoaderImpl;
import net.allalia.impl.ConsoleLogHelper;
import net.allalia.impl.LoaderBootstrap;
import net.allalia.impl.PersistenceManagerImpl;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

import org.slf4j.Logger;

public class DimensionArchitectFabric implements ModInitializer {

    public static final String MOD_ID = "allalia";
    public static final Logger LOGGER = AllaLiaMod.LOGGER;

    @Override
    public void onInitialize() {
        // Must come first, since the config fetched below and every static accessor read state
        // that AllaLiaMod.init sets up.
        AllaLiaMod.init(new ConfigLoaderImpl());
        LoaderBootstrap.initMod();

        // This single config object is the one handed to CommandRegistry below.
        AllaLiaConfig config = AllaLiaMod.getConfig();
        if (config.getDebug().isVerboseLogging()) {
            LOGGER.info(ConsoleLogHelper.format(
                "allalia.log.config_loaded",
                config.getCommands().isEnabled(),
                config.getDimensions().getMaxSimultaneous(),
                config.getDebug().isVerboseLogging()
            ));
            LOGGER.info(ConsoleLogHelper.format("allalia.log.mixin_error_hint"));
        }

        // Let the runtime API trigger config reloads.
        DimensionArchitectRuntime.setReloadConfigCallback(AllaLiaMod::reloadConfig);

        // Fabric invokes the registered callback later, when the dispatcher is built, so the
        // commands use the config captured here.
        CommandRegistry.register(config);
        // These hooks only fire once a server runs, well after this method returns.
        ServerLifecycleEvents.SERVER_STARTED.register(LoaderBootstrap::onServerStarted);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> LoaderBootstrap.onServerStopping(server));

        // This log line depends on operation logging alone, independent of the verbose flag above.
        if (config.getDebug().isLogOperations()) {
            LOGGER.info(ConsoleLogHelper.format("allalia.log.initialized", config.getCommands().isEnabled()));
        }
    }

    /** Access the active ConfigLoader instance (after initialization). */
    public static ConfigLoader getConfigLoader() {
        return AllaLiaMod.getConfigLoader();
    }

    /** Access the loaded config (after initialization). */
    public static AllaLiaConfig getConfig() {
        return AllaLiaMod.getConfig();
    }

    /**
     * Same AllaLiaMod entry point as the runtime reload callback wired in onInitialize.
     */
    public static void reloadConfig() {
        AllaLiaMod.reloadConfig();
    }

    /** Access the persistence manager. */
    public static PersistenceManagerImpl getPersistence() {
        return AllaLiaMod.getPersistence();
    }

    /** Delete a dimension by id. */
    public static boolean deleteDimension(String dimensionId) {
        return AllaLiaMod.deleteDimension(dimensionId);
    }
}
