/*
 * Decides whether a player may perform a permission in a world. Null arguments, worlds that aren't
 * class_3218, and namespaces DimensionManagerImpl doesn't manage pass straight through. Otherwise
 * the answer comes from Extensions.checkAccess on the storage id. A refusal fires an access-denied
 * event and may send a chat message before returning false.
 */
package net.allalia.impl;

import net.allalia.AllaLiaMod;
import net.allalia.access.DimensionPermission;
import net.allalia.api.events.PlayerAccessDeniedEvent;
import net.allalia.impl.ext.Extensions;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Server-side gate for managed dimension access.
 */
public final class DimensionAccessGuard {

    private DimensionAccessGuard() {}

    /**
     * Returns {@code true} when the player may perform {@code permission} in the managed dimension.
     * Worlds outside the managed namespaces are always allowed.
     */
    public static boolean allow(class_3222 player, class_1937 world, DimensionPermission permission) {
        // Incomplete arguments are allowed rather than denied.
        if (player == null || world == null || permission == null) {
            return true;
        }
        if (!(world instanceof class_3218 serverWorld)) {
            return true;
        }
        class_2960 dimension = serverWorld.method_27983().method_29177();
        if (!DimensionManagerImpl.isManagedNamespace(dimension.method_12836())) {
            return true;
        }
        String storageId = DimensionManagerImpl.storageIdFromWorldKey(serverWorld.method_27983());
        if (Extensions.checkAccess(player.method_5667(), storageId, permission)) {
            return true;
        }
        // The event's reason is the permission's enum constant name followed by " denied".
        AllaLiaEventBus.fireAccessDenied(new PlayerAccessDeniedEvent(
                storageId,
                player.method_5667(),
                permission.name() + " denied"));
        // The chat message depends on the access config; the event fires either way.
        if (AllaLiaMod.getConfig().getAccess().isDenyMessageInChat()) {
            player.method_7353(class_2561.method_43471("allalia.message.access_denied"), false);
        }
        return false;
    }
}
