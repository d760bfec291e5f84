package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zenlara.weapons.client.mesh.Mesh;
import dev.zenlara.weapons.client.mesh.MeshRenderer;
import dev.zenlara.weapons.client.mesh.Meshes;
import dev.zenlara.weapons.missile.MissileEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * Draws a missile with the mesh of its warhead's item, turned to the missile's
 * interpolated yaw and pitch.
 */
public class MissileRenderer extends EntityRenderer<MissileEntity> {
    public MissileRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(MissileEntity missile, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // The mesh is chosen by the warhead's item; without one nothing is drawn.
        Mesh mesh = Meshes.get(Meshes.id("missile", missile.warhead().item()));
        if (mesh == null) return;

        // Skipped during its first few ticks while within six blocks of a
        // first-person camera.
        Minecraft mc = Minecraft.getInstance();
        // Compares squared distances, so 36.0 means six blocks without taking a square root.
        if (missile.tickCount < 6 && mc.options.getCameraType().isFirstPerson()
                && mc.getCameraEntity() != null
                && missile.middle().distanceToSqr(mc.getCameraEntity().getEyePosition(partial)) < 36.0) {
            return;
        }
        // Keeps the rotations and scale from reaching super.render() below.
        pose.pushPose();

        // rotLerp interpolates across the ±180 wrap the short way, e.g. from 179 to -179 it passes
        // through 180 rather than 0.
        pose.mulPose(Axis.YP.rotationDegrees(-Mth.rotLerp(partial, missile.yRotO, missile.getYRot())));
        pose.mulPose(Axis.XP.rotationDegrees(Mth.lerp(partial, missile.xRotO, missile.getXRot())));
        pose.mulPose(Axis.ZP.rotationDegrees(45.0F));
        // One block spans 100 mesh units.
        pose.scale(0.01F, 0.01F, 0.01F);
        MeshRenderer.draw(mesh, null, pose, buffers, light, OverlayTexture.NO_OVERLAY, null);

        pose.popPose();
        // Called after popPose(), so the base renderer draws with the untransformed pose.
        super.render(missile, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(MissileEntity missile) {
        return InventoryMenu.BLOCK_ATLAS;
    }
}
