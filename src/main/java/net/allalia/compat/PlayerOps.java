package net.allalia.compat;

import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Player moves on the server.
 */
public final class PlayerOps {
    private PlayerOps() {
    }

    /**
     * Moves the player onto the spawn block of the world, centred on it, keeping where they look.
     */
    public static void teleportToSpawn(class_3222 player, class_3218 world, class_2338 spawn) {
        player.method_14251(world, spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5,
                player.method_36454(), player.method_36455());
    }
}
