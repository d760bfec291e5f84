// A stand-in for Minecraft's net.minecraft.client.renderer.entity.ThrownItemRenderer, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import org.joml.Vector3f;

/** Draws a thrown item as one flat quad facing the camera (no item models on the stand-in). */
public class ThrownItemRenderer<T extends Entity> extends EntityRenderer<T> {
    private static final ResourceLocation ITEMS = ResourceLocation.withDefaultNamespace("textures/atlas/blocks.png");

    public ThrownItemRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public void render(T entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
        boolean seen = entityRenderDispatcher.camera != null;
        Vector3f left = seen ? new Vector3f(entityRenderDispatcher.camera.getLeftVector()) : new Vector3f(-1, 0, 0);
        Vector3f up = seen ? new Vector3f(entityRenderDispatcher.camera.getUpVector()) : new Vector3f(0, 1, 0);
        Vector3f facing = new Vector3f(up).cross(left);
        VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity)));
        // The UVs run over the whole atlas, 0 to 1 each way: corner (0.25, -0.125) gives u 0, v 1.
        // Minecraft's item drawing uses only the item sprite's own region.
        float[][] corners = { { 0.25f, -0.125f }, { -0.25f, -0.125f }, { -0.25f, 0.375f }, { 0.25f, 0.375f } };
        for (float[] c : corners) {
            Vector3f p = new Vector3f(left).mul(c[0]).add(new Vector3f(up).mul(c[1]));
            out.addVertex(pose.last(), p.x, p.y, p.z).setColor(~0).setUv(0.5f - c[0] * 2, 0.75f - c[1] * 2)
                    .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose.last(), facing.x, facing.y, facing.z);
        }
        super.render(entity, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) { return ITEMS; }
}
