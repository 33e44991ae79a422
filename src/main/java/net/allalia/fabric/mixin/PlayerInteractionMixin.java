/*
 * Cancels tryBreakBlock and interactBlock at their start when DimensionAccessGuard refuses the
 * player the needed permission in the target world. Breaking needs BUILD. Interacting needs BUILD
 * when the held stack's item is a class_1747 and INTERACT otherwise.
 */
package net.allalia.fabric.mixin;

import net.allalia.access.DimensionPermission;
import net.allalia.impl.DimensionAccessGuard;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_3225;
import net.minecraft.class_3965;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Blocks block breaking, block placing and block interaction
 * when the player is in a dimension they are not allowed to build/interact in.
 */
@Mixin(class_3225.class)
public abstract class PlayerInteractionMixin {

    @Shadow
    public class_3222 field_14008;

    @Inject(method = "tryBreakBlock", at = @At("HEAD"), cancellable = true)
    private void allalia$guardBreak(class_2338 pos, CallbackInfoReturnable<Boolean> cir) {
        // With field_14008 null the guard is skipped and vanilla breaking proceeds.
        if (field_14008 == null) return;
        // tryBreakBlock receives only a position, so the world is taken from the player.
        if (!DimensionAccessGuard.allow(field_14008, field_14008.method_51469(), DimensionPermission.BUILD)) {
            // Setting a return value at HEAD cancels the method, so the vanilla break logic never
            // runs and the call reports false.
            cir.setReturnValue(false);
        }
    }

    @Inject(method = "interactBlock", at = @At("HEAD"), cancellable = true)
    private void allalia$guardInteract(class_3222 playerEntity, class_1937 world, class_1799 stack,
                                            class_1268 hand, class_3965 hitResult,
                                            CallbackInfoReturnable<class_1269> cir) {
        // Placing a block is BUILD; other interactions (chests, buttons) are INTERACT.
        DimensionPermission permission = stack != null && stack.method_7909() instanceof class_1747
            ? DimensionPermission.BUILD
            : DimensionPermission.INTERACT;
        // Checks the world passed to interactBlock rather than the player's own world.
        if (!DimensionAccessGuard.allow(playerEntity, world, permission)) {
            // field_5814 replaces the vanilla result and the rest of interactBlock is skipped.
            cir.setReturnValue(class_1269.field_5814);
        }
    }
}
