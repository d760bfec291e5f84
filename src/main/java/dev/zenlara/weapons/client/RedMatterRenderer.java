/*
 * Draws a RedMatterEntity as billboards, squares laid out along the camera's left and up vectors
 * so each one faces the viewer, all using the puff texture at full brightness. A large red glow
 * sits at the centre, with two black discs over it on a non-emissive translucent type, then 48
 * debris sprites spiralling inward and fading. Every radius and width scales with the entity's
 * size, and the debris motion comes only from the entity's age plus the partial tick.
 */
package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zenlara.weapons.ArsenalOfWeapons;
import dev.zenlara.weapons.missile.RedMatterEntity;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/** Draws the red matter: a glowing core, a black horizon and debris spiralling into it. */
public class RedMatterRenderer extends EntityRenderer<RedMatterEntity> {
    private static final ResourceLocation PUFF = ArsenalOfWeapons.id("textures/misc/puff.png");

    public RedMatterRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(RedMatterEntity hole, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        // Every radius and width below is a multiple of this size.
        float size = hole.size();
        float time = hole.tickCount + partial;
        // Emissive, so the glow does not depend on the light around it.
        VertexConsumer out = buffers.getBuffer(RenderType.entityTranslucentEmissive(PUFF));
        Vec3 left = new Vec3(entityRenderDispatcher.camera.getLeftVector());
        Vec3 up = new Vec3(entityRenderDispatcher.camera.getUpVector());
        // The pose is not changed in this method, so one Pose serves every vertex.
        PoseStack.Pose at = pose.last();

        // The red glow around it.
        quad(out, at, Vec3.ZERO, left, up, size * 1.9f, 0x90FF2A1A);

        // Two black discs make the horizon in the middle.
        out = buffers.getBuffer(RenderType.entityTranslucent(PUFF));
        // Two nested opaque black discs, 1.25 and 1.1 times size across.
        quad(out, at, Vec3.ZERO, left, up, size * 1.25f, 0xFF000000);
        quad(out, at, Vec3.ZERO, left, up, size * 1.1f, 0xFF000000);
        // Switches back to the emissive type for the debris.
        out = buffers.getBuffer(RenderType.entityTranslucentEmissive(PUFF));

        // Debris spirals inward and fades out.
        for (int i = 0; i < 48; i++) {
            // The 0.61803 step staggers the 48 particles over the range 0 to 1; at 0.012 per tick
            // each takes about 83 ticks from rim to centre before wrapping back to the rim.
            float phase = (i * 0.61803f + time * 0.012f) % 1f;      // 0 = at the rim, 1 = gone
            // Starting angles are spread by the 2.3999631 step, and spin speed runs from 0.05 to
            // 0.09 radians per tick depending on i % 5.
            float spin = i * 2.3999631f + time * (0.05f + (i % 5) * 0.01f);
            // The radius shrinks from 2.0 times size at the rim to 0.4 times size just before
            // wrapping.
            float far = size * (2.0f - 1.6f * phase);
            // tilt runs from -0.36 to 0.36 in steps of 0.12; when i % 7 is 3 it is 0, so that
            // orbit lies flat in the horizontal plane.
            float tilt = (i % 7 - 3) * 0.12f;                        // flattens the orbits
            Vec3 spot = new Vec3(Mth.cos(spin) * far, Mth.sin(spin) * far * tilt, Mth.sin(spin) * far);
            int alpha = (int) (255 * (1f - phase));
            // Alpha goes into the top byte of the colour; sprites are never smaller than 0.5 wide.
            quad(out, at, spot, left, up, 0.5f + size * 0.06f, alpha << 24 | 0x00FF4A30);
        }
        super.render(hole, yaw, partial, pose, buffers, light);
    }

    /**
     * Emits a square of side wide centred on middle, with corners taken in turn around the square
     * so UVs 0 to 1 map the whole texture.
     */
    private static void quad(VertexConsumer out, PoseStack.Pose at, Vec3 middle, Vec3 left, Vec3 up,
                             float wide, int colour) {
        Vec3 l = left.scale(wide * 0.5);
        Vec3 u = up.scale(wide * 0.5);
        corner(out, at, middle.add(l).add(u), colour, 0, 0);
        corner(out, at, middle.add(l).subtract(u), colour, 0, 1);
        corner(out, at, middle.subtract(l).subtract(u), colour, 1, 1);
        corner(out, at, middle.subtract(l).add(u), colour, 1, 0);
    }

    /**
     * Every vertex gets full-bright light, no overlay and an upward normal transformed by the
     * pose.
     */
    private static void corner(VertexConsumer out, PoseStack.Pose at, Vec3 spot, int colour, float u, float v) {
        out.addVertex(at, (float) spot.x, (float) spot.y, (float) spot.z)
                .setColor(colour)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(LightTexture.FULL_BRIGHT)
                .setNormal(at, 0, 1, 0);
    }

    @Override
    public ResourceLocation getTextureLocation(RedMatterEntity hole) {
        return PUFF;
    }
}
