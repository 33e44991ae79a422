package net.allalia.fabric.mixin;

import net.allalia.AllaLiaMod;
import net.allalia.impl.PlayerDimensionStore;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2535;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3324;
import net.minecraft.class_8792;
import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Rescue players whose saved world has a dimension type that is no longer
 * registered, so their login does not crash.
 *
 * <p>This mixin runs at the TAIL of {@code onPlayerConnect}, once the player's
 * saved data has been loaded. If the player's world has an unregistered
 * dimension type, or the check itself fails, they are teleported to the
 * overworld spawn.
 */
@Mixin(class_3324.class)
public abstract class PlayerManagerMixin {

    @Shadow
    @Final
    private MinecraftServer field_14360;

    /**
     * Declared before the rescue, so a player rescued out of an isolated dimension leaves it with
     * that dimension's own inventory.
     */
    @Inject(method = "onPlayerConnect", at = @At("TAIL"))
    private void allalia$restoreIsolatedPlayerData(
        class_2535 connection,
        class_3222 player,
        class_8792 clientData,
        CallbackInfo ci
    ) {
        PlayerDimensionStore.afterLogin(player);
    }

    /**
     * Runs after the vanilla connect logic has put the player into their saved world, so the check
     * sees that world and the move is not overwritten by the load.
     */
    @Inject(method = "onPlayerConnect", at = @At("TAIL"))
    private void allalia$rescueUnsafeDimension(
        class_2535 connection,
        class_3222 player,
        class_8792 clientData,
        CallbackInfo ci
    ) {
        try {
            class_3218 savedWorld = player.method_51469();
            // No saved world means there is nothing to rescue.
            if (savedWorld == null) return;
            // A dimension type entry without a registry key is no longer registered.
            if (savedWorld.method_40134().method_40230().isEmpty()) {
                allalia$teleportToOverworldSpawn(player);
            }
        } catch (Exception e) {
            // Any failure in the check is treated as unsafe: moving the player is preferred over
            // risking a crash on login.
            AllaLiaMod.LOGGER.warn(
                "[allalia] Rescue check failed, teleporting to overworld anyway: {}",
                e.getMessage()
            );
            // Nested try: a failed rescue is only logged, so no exception escapes the injection
            // into the login.
            try {
                allalia$teleportToOverworldSpawn(player);
            } catch (Exception ex) {
                AllaLiaMod.LOGGER.error("[allalia] Rescue teleport failed", ex);
            }
        }
    }

    @Unique
    private void allalia$teleportToOverworldSpawn(class_3222 player) {
        class_3218 overworld = field_14360.method_3847(class_1937.field_25179);
        // Without an overworld the player stays where they were.
        if (overworld == null) return;
        class_2338 spawnPos = overworld.method_43126();
        // Load the spawn chunk before reading its height.
        overworld.method_22350(spawnPos);
        int y = overworld.method_8624(class_2902.class_2903.field_13197, spawnPos.method_10263(), spawnPos.method_10260());
        int minY = overworld.method_31607() + 1;
        int maxY = overworld.method_31600() - 1;
        // One block above the surface, clamped to [minY, maxY]. For example, with minY -63 and
        // maxY 319, a height of 70 gives 71, and a height of 400 gives 319.
        y = Math.max(minY, Math.min(y + 1, maxY));
        // Adding 0.5 centres the player on the spawn block instead of its corner.
        player.method_14251(overworld, spawnPos.method_10263() + 0.5, y, spawnPos.method_10260() + 0.5,
            player.method_36454(), player.method_36455());
        AllaLiaMod.LOGGER.warn(
            "[allalia] Player {} was in a dimension with unregistered type; moved to overworld spawn to prevent login crash",
            player.method_5477().getString()
        );
    }
}
