package net.allalia.platform;

import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/** Folders the mod loader provides. */
public final class PlatformPaths {

    private PlatformPaths() {}

    /** The loader's config folder, where allalia-config.toml lives. */
    public static Path getConfigDirectory() {
        return FabricLoader.getInstance().getConfigDir();
    }
}
