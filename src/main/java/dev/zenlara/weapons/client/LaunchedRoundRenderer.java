/*
 * Draws each LaunchedRound from a flight mesh, choosing the grenade or rocket mesh by
 * entity.grenade(). The mesh is turned so its +Z axis follows the round's current velocity, then
 * scaled to a hundredth. When the mesh is missing or the camera is very close, render returns
 * before super.render, so nothing is drawn for that frame.
 */
package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zenlara.weapons.client.mesh.Mesh;
import dev.zenlara.weapons.client.mesh.MeshRenderer;
import dev.zenlara.weapons.client.mesh.Meshes;
import dev.zenlara.weapons.gun.LaunchedRound;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

/** Moving rounds draw their flight mesh, nose facing the travel vector. */
public final class LaunchedRoundRenderer extends EntityRenderer<LaunchedRound> {

    public LaunchedRoundRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(LaunchedRound entity, float yaw, float partial,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        Mesh mesh = Meshes.get(Meshes.id("projectile",
                entity.grenade() ? "grenade_40mm_flight" : "rpg_rocket_flight"));
        // Returning here also skips super.render, so nothing at all is drawn when the mesh is
        // absent.
        if (mesh == null) return;
        // Skip the frame while the camera is within 1.5 blocks of the round.
        if (entityRenderDispatcher.camera != null
                && entityRenderDispatcher.camera.getPosition()
                .distanceToSqr(entity.getPosition(partial)) < 1.5 * 1.5) {
            return;
        }
        Vec3 velocity = entity.getDeltaMovement();
        pose.pushPose();
        // Point the nose (+Z) along the velocity.
        pose.mulPose(Axis.YP.rotation((float) Math.atan2(velocity.x, velocity.z)));
        // Pitch is applied in the already-yawed frame: straight up (0, 1, 0) gives -π/2 about X,
        // which carries +Z onto +Y.
        pose.mulPose(Axis.XP.rotation((float) -Math.atan2(velocity.y,
                velocity.horizontalDistance())));
        // At this scale, 100 mesh units span one block.
        pose.scale(0.01f, 0.01f, 0.01f);
        MeshRenderer.draw(mesh, null, pose, buffers, light, OverlayTexture.NO_OVERLAY, null);
        pose.popPose();
        super.render(entity, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(LaunchedRound entity) {
        // EntityRenderer requires a texture location; this one returns the block atlas.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
