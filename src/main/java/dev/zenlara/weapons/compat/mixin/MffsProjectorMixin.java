/*
 * Makes an MFFS projector block entity skip its server tick and field projection whenever
 * Shields.holdProjector returns true. @Pseudo and remap=false let it name a class that may be
 * absent and whose names are not remapped.
 */
package dev.zenlara.weapons.compat.mixin;

import dev.zenlara.weapons.compat.Shields;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips an MFFS projector's tick and projection while Shields holds it. */
@Pseudo
@Mixin(targets = "dev.su5ed.mffs.blockentity.ProjectorBlockEntity", remap = false)
public abstract class MffsProjectorMixin {

    @Inject(method = { "tickServer", "projectField" }, at = @At("HEAD"), cancellable = true)
    private void arsenal$emp(CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a BlockEntity at
        // compile time.
        if (Shields.holdProjector((BlockEntity) (Object) this)) {
            ci.cancel();
        }
    }
}
