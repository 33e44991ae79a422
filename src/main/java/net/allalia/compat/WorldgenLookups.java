package net.allalia.compat;

import net.minecraft.class_1959;
import net.minecraft.class_2874;
import net.minecraft.class_5284;
import net.minecraft.class_7225;
import net.minecraft.class_7871;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Lookups for worldgen registries of a running server.
 */
public final class WorldgenLookups {

    private WorldgenLookups() {
    }

    /** Returns the server's registry lookup. */
    public static class_7225.class_7874 registry(MinecraftServer server) {
        // This is the server's combined registry lookup. Each method below reads one worldgen
        // registry from it.
        return server.method_30611();
    }

    /** Returns the biome registry of {@code server}. */
    public static class_7871<class_1959> biomes(MinecraftServer server) {
        // The lookup is resolved on every call rather than cached, so it always reflects the given
        // server.
        return registry(server).method_46762(class_7924.field_41236);
    }

    /** Returns the chunk-generator-settings registry of {@code server}. */
    public static class_7871<class_5284> chunkGeneratorSettings(MinecraftServer server) {
        return registry(server).method_46762(class_7924.field_41243);
    }

    /** Returns the dimension-type registry of {@code server}. */
    public static class_7871<class_2874> dimensionTypes(MinecraftServer server) {
        return registry(server).method_46762(class_7924.field_41241);
    }
}
