// A stand-in for Minecraft's net.minecraft.client.renderer.entity.player.PlayerRenderer, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.renderer.entity.player;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** Draws a player's arm as a plain box, 4 (3 when slim) by 12 by 4 pixels, hanging from the shoulder. */
public class PlayerRenderer extends EntityRenderer<AbstractClientPlayer> {
    private final boolean slim;

    public PlayerRenderer(EntityRendererProvider.Context context, boolean slim) { super(context); this.slim = slim; }

    public void renderRightHand(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player) { arm(pose, buffers, light, player, -1); }
    public void renderLeftHand(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player) { arm(pose, buffers, light, player, 1); }

    private void arm(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player, int side) {
        VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(player)));
        float w = (slim ? 3 : 4) / 16f, x0 = side * 5 / 16f - w / 2, y0 = 0.125f, y1 = y0 + 0.75f, z0 = -0.125f, z1 = 0.125f;
        float[] lo = { x0, y0, z0 }, hi = { x0 + w, y1, z1 };
        PoseStack.Pose at = pose.last();
        for (int axis = 0; axis < 3; axis++)
            for (int end = 0; end < 2; end++) {
                float[] n = new float[3];
                n[axis] = end == 0 ? -1 : 1;
                int a = (axis + 1) % 3, b = (axis + 2) % 3;
                for (int k = 0; k < 4; k++) {
                    float[] p = new float[3];
                    p[axis] = end == 0 ? lo[axis] : hi[axis];
                    p[a] = k == 1 || k == 2 ? hi[a] : lo[a];
                    p[b] = k >= 2 ? hi[b] : lo[b];
                    // Every vertex samples UV 0,0 of the skin, unlike Minecraft's arm model, which
                    // maps each face to its own part of the skin.
                    out.addVertex(at, p[0], p[1], p[2]).setColor(~0).setUv(0, 0).setOverlay(OverlayTexture.NO_OVERLAY)
                            .setLight(light).setNormal(at, n[0], n[1], n[2]);
                }
            }
    }

    @Override
    public ResourceLocation getTextureLocation(AbstractClientPlayer player) {
        // Every player gets this fixed default skin path, whatever their own skin; Minecraft takes
        // the texture from the player's skin.
        return ResourceLocation.withDefaultNamespace("textures/entity/player/" + (slim ? "slim" : "wide") + "/steve.png");
    }
}
