/*
 * Runs startup checks against the server. The mod id comparison always runs and only logs on a
 * mismatch. The access and registry lookups run only when the debug option is enabled. Any
 * exception from the lookups is logged and rethrown so the caller stops, and a passing check is
 * logged only with verbose logging.
 */
package net.allalia.compat;

import net.allalia.AllaLiaMod;
import net.allalia.api.Identity;
import net.minecraft.server.MinecraftServer;

/**
 * Startup sanity checks. The mixin/registry part runs only when the compat self-check
 * debug option is enabled and verifies the runtime can access the mixin-backed
 * {@link net.allalia.impl.AllaLiaServerAccess} and read vanilla worldgen registries;
 * the mod identity check always runs.
 */
public final class CompatSelfCheck {
    private CompatSelfCheck() {
    }

    public static void run(MinecraftServer server) {
        runIdentityCheck();
        if (!AllaLiaMod.getConfig().getDebug().isCompatSelfCheck()) {
            if (AllaLiaMod.getConfig().isVerboseLogging()) {
                AllaLiaMod.LOGGER.info(
                        "[allalia] CompatSelfCheck mixin/registry skipped (debug.compat_self_check=false); loader mod id contract is Identity.MOD_ID={}",
                        Identity.MOD_ID);
            }
            return;
        }

        // Each call is made only for its chance to throw: ServerOps.access throws
        // IllegalStateException when the server lacks the access interface, and the two
        // method_46747 calls look up the vanilla overworld keys.
        try {
            ServerOps.access(server);
            WorldgenLookups.biomes(server);
            WorldgenLookups.chunkGeneratorSettings(server).method_46747(VanillaPresetKeys.OVERWORLD);
            WorldgenLookups.dimensionTypes(server).method_46747(VanillaPresetKeys.OVERWORLD_TYPE);
        } catch (Exception e) {
            AllaLiaMod.LOGGER.error(
                    "[allalia] CompatSelfCheck failed for MC {} — mixins or vanilla keys unavailable: {}",
                    server.method_3827(),
                    e.getMessage());
            throw e;
        }

        if (AllaLiaMod.getConfig().isVerboseLogging()) {
            AllaLiaMod.LOGGER.info("[allalia] CompatSelfCheck passed (loader mod id contract={})", Identity.MOD_ID);
        }
    }

    private static void runIdentityCheck() {
        // A mismatch is logged as an error but does not stop startup.
        if (!AllaLiaMod.MOD_ID.equals(Identity.MOD_ID)) {
            AllaLiaMod.LOGGER.error(
                    "[allalia] Identity self-check failed: AllaLiaMod.MOD_ID='{}' != Identity.MOD_ID='{}'",
                    AllaLiaMod.MOD_ID,
                    Identity.MOD_ID);
        }
    }
}
