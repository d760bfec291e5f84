/*
 * Makes an RFTools shield projector skip its server tick whenever Shields.holdProjector returns
 * true. @Pseudo and remap=false let it target a class that may be absent, with unremapped names.
 */
package dev.zenlara.weapons.compat.mixin;

import dev.zenlara.weapons.compat.Shields;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Skips an RFTools shield projector's tick while Shields holds it. */
@Pseudo
@Mixin(targets = "mcjty.rftoolsbuilder.modules.shield.blocks.ShieldProjectorTileEntity", remap = false)
public abstract class RftProjectorMixin {

    @Inject(method = "tickServer", at = @At("HEAD"), cancellable = true)
    private void arsenal$emp(CallbackInfo ci) {
        // Cancelling at HEAD skips the whole tick. The cast through Object is needed because this
        // class is not a BlockEntity at compile time.
        if (Shields.holdProjector((BlockEntity) (Object) this)) {
            ci.cancel();
        }
    }
}
