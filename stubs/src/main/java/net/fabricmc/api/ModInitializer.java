// Stand-in for Fabric Loader's ModInitializer: only the members the mod calls.
package net.fabricmc.api;

/**
 * A mod's {@code main} entrypoint, named in its fabric.mod.json.
 */
public interface ModInitializer {

    void onInitialize();
}
