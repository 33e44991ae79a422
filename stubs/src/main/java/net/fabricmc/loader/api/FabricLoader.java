// Stand-in for Fabric Loader's FabricLoader: only the members the mod calls, plus the launcher's setter.
package net.fabricmc.loader.api;

import java.nio.file.Path;

/**
 * The game and config folders. The launcher sets them before any entrypoint runs; until then they
 * are the working folder and its {@code config} folder.
 */
public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("").toAbsolutePath();
    private Path configDir = gameDir.resolve("config");

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** Called by the launcher (by reflection, on the copy its game class loader holds). */
    public static void setDirectories(Path gameDir, Path configDir) {
        INSTANCE.gameDir = gameDir;
        INSTANCE.configDir = configDir;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return configDir;
    }
}
