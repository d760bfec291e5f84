/*
 * Draws a hanging target by turning the pose to the target's facing, lifting it just off the wall,
 * and drawing its paper sheet; then it restores the pose and hands off to the base renderer.
 */
package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zenlara.weapons.range.HangingTarget;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

/** Draws a hanging target's paper sheet. */
public class HangingTargetRenderer extends EntityRenderer<HangingTarget> {

    public HangingTargetRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(HangingTarget target, float yaw, float partial, PoseStack pose,
            MultiBufferSource buffers, int light) {
        pose.pushPose();
        // The rotation comes before the stand-off, so the small offset runs along the target's own
        // facing axis.
        pose.mulPose(Axis.YP.rotationDegrees(-target.getDirection().toYRot()));
        // Stand off the surface slightly so the paper doesn't share its depth.
        pose.translate(0, 0, -0.02725f);
        PaperRenderer.draw(target.paper(), pose, buffers, light);
        pose.popPose();
        // Called after popPose, so the base renderer works in the unturned entity frame.
        super.render(target, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(HangingTarget target) {
        // The texture is chosen by the target's face.
        return PaperRenderer.print(target.face());
    }
}
