/*
 * Intercepts a server player's teleport at its start. Destinations outside the managed namespace
 * pass unchecked, while managed ones must first pass the entering event and then an Extensions
 * JOIN check. A refusal cancels the teleport and may send a chat message. An allowed teleport lets
 * PlayerDimensionStore record state before vanilla moves the player.
 */
package net.allalia.fabric.mixin;

import net.allalia.AllaLiaMod;
import net.allalia.access.DimensionPermission;
import net.allalia.api.events.PlayerAccessDeniedEvent;
import net.allalia.api.events.PlayerEnteringDimensionEvent;
import net.allalia.impl.AllaLiaEventBus;
import net.allalia.impl.DimensionManagerImpl;
import net.allalia.impl.PlayerDimensionStore;
import net.allalia.impl.ext.Extensions;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Enforce access on teleports of server players into managed dimensions.
 */
@Mixin(value = class_3222.class)
public abstract class PlayerTeleportMixin {

    @Inject(method = "teleport(Lnet/minecraft/server/world/ServerWorld;DDDFF)V", at = @At("HEAD"), cancellable = true)
    private void allalia$guardTeleport(class_3218 destination, double x, double y, double z,
                                            float yaw, float pitch, CallbackInfo ci) {
        // Cancel denied entries; otherwise record the pre-teleport state.
        if (!guardEnter((class_3222) (Object) this, destination.method_27983())) {
            // Cancelling at HEAD leaves the player where they are.
            ci.cancel();
            // Returning here skips the store, so nothing is recorded for a teleport that never
            // happens.
            return;
        }
        // Runs before the move, so the player is still in the source world when the store is
        // called.
        PlayerDimensionStore.beforeTeleport((class_3222) (Object) this, destination);
    }

    private static boolean guardEnter(class_3222 player, class_5321<class_1937> destKey) {
        // Vanilla and other namespaces return here and skip both events and the access check.
        if (!DimensionManagerImpl.isManagedNamespace(destKey.method_29177().method_12836())) {
            return true;
        }
        // Both the event and the access check use this storage id, not the raw world key.
        String storageId = DimensionManagerImpl.storageIdFromWorldKey(destKey);
        // A false result here stops the check early: JOIN is never consulted and no access-denied
        // event fires, only the message is sent.
        if (!AllaLiaEventBus.firePlayerEntering(new PlayerEnteringDimensionEvent(storageId, player.method_5667()))) {
            sendAccessDenied(player);
            return false;
        }
        // Only a JOIN refusal fires PlayerAccessDeniedEvent, with the fixed reason "JOIN denied".
        if (!Extensions.checkAccess(player.method_5667(), storageId, DimensionPermission.JOIN)) {
            AllaLiaEventBus.fireAccessDenied(new PlayerAccessDeniedEvent(storageId, player.method_5667(),
                "JOIN denied"));
            sendAccessDenied(player);
            return false;
        }
        return true;
    }

    private static void sendAccessDenied(class_3222 player) {
        // With denyMessageInChat off, the teleport is still cancelled but the player gets no
        // message.
        if (AllaLiaMod.getConfig().getAccess().isDenyMessageInChat()) {
            player.method_7353(class_2561.method_43471("allalia.message.access_denied"), false);
        }
    }

}
