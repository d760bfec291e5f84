/*
 * Draws a RayBolt as untextured coloured quads set up around its direction of travel: a streak
 * turned toward the camera whose alpha rises from 0 at the tail to 255 at the head, and two rings
 * of eight segments each. Early in flight the whole picture is shifted toward the owner's muzzle,
 * and that shift shrinks to nothing over five ticks. The shift and its start time are cached in
 * the bolt's drawnOff and drawnSince fields on the first render. Sizes shrink as the bolt nears
 * the camera.
 */
package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zenlara.weapons.gun.Gun;
import dev.zenlara.weapons.gun.RayBolt;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.phys.Vec3;

// Draws a ray gun bolt as a fading streak with two rings around it.
public class RayBoltRenderer extends EntityRenderer<RayBolt> {
    /**
     * Vertex colour for every quad; only alpha differs between them.
     */
    private static final int RED = 110, GREEN = 255, BLUE = 90;

    public RayBoltRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public void render(RayBolt bolt, float yaw, float partial, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        Vec3 along = bolt.getDeltaMovement();
        // With almost no velocity there is no direction to draw along, so nothing is drawn and
        // super.render is skipped.
        if (along.lengthSqr() < 1.0e-6) return;
        along = along.normalize();
        // Adding the partial tick keeps the motion smooth between ticks.
        float age = bolt.tickCount + partial;

        // On the first frame, measure how far the bolt is from the owner's muzzle; the drawing
        // starts there and catches up with the bolt over five ticks.
        if (bolt.drawnOff == null) {
            bolt.drawnSince = age;
            // The muzzle shift is used only if the bolt is at most 3 ticks old and has an owner; a
            // bolt first seen later starts with no shift.
            bolt.drawnOff = bolt.tickCount <= 3 && bolt.getOwner() != null
                    ? GunView.muzzle(bolt.getOwner(), Gun.RAY_GUN, partial).subtract(bolt.getPosition(partial))
                    : Vec3.ZERO;
        }
        float flown = age - bolt.drawnSince;
        // still goes from 1 to 0 over five ticks, and squaring it eases the shift out: at 2.5
        // ticks still is 0.5, so a quarter of the shift remains.
        float still = Mth.clamp(1f - flown / 5f, 0f, 1f);
        Vec3 off = bolt.drawnOff.scale(still * still);
        pose.pushPose();
        pose.translate(off.x, off.y, off.z);

        // across is perpendicular to both the motion and the line to the camera, so the streak
        // lies flat toward the viewer.
        Vec3 across = along.cross(entityRenderDispatcher.camera.getPosition()
                .subtract(bolt.getPosition(partial).add(off)));
        // When looking straight along the path the cross product is near zero; the pose is popped
        // so the stack stays balanced.
        if (across.lengthSqr() < 1.0e-8) {
            pose.popPose();
            return;
        }
        across = across.normalize();
        // third completes the frame with along and across, giving the plane of the rings, which is
        // perpendicular to the motion.
        Vec3 third = along.cross(across);
        // debugQuads takes only position and colour, which is all that corner sets.
        VertexConsumer out = buffers.getBuffer(RenderType.debugQuads());
        PoseStack.Pose at = pose.last();

        // Smaller the closer it is to the camera.
        double toEye = entityRenderDispatcher.camera.getPosition().distanceTo(bolt.getPosition(partial).add(off));
        // Example: 2.4 blocks away gives 0.5; 0.72 or closer clamps to 0.08, and 4.4 or farther
        // gives full size.
        float size = (float) Mth.clamp((toEye - 0.4) / 4.0, 0.08, 1.0);

        // A flat streak facing the camera, fading out toward the tail.
        Vec3 head = along.scale(0.25 * size);
        // The tail grows 0.7 per tick from 0.1, up to 1.6, and is also capped at 40% of the camera
        // distance; unlike the head, it is not scaled by size.
        Vec3 tail = along.scale(-Math.min(Math.min(1.6, 0.1 + flown * 0.7), toEye * 0.4));
        Vec3 wide = across.scale(0.07 * size);
        corner(out, at, tail.add(wide), 0);
        corner(out, at, tail.subtract(wide), 0);
        corner(out, at, head.subtract(wide), 255);
        corner(out, at, head.add(wide), 255);

        // Two rings sit 0.15 and 0.75 behind the centre, and the rear ring is the smaller one
        // (0.13 against 0.19).
        for (double back : new double[]{-0.15, -0.75}) {
            Vec3 middle = along.scale(back * size);
            double radius = (back < -0.5 ? 0.13 : 0.19) * size;
            // Each segment is a band quad between radius minus band and radius plus band across
            // spokes k and k+1; k+1 = 8 lands on the same angle as spoke 0, which closes the ring.
            for (int k = 0; k < 8; k++) {
                Vec3 a = spoke(across, third, k), b = spoke(across, third, k + 1);
                double band = 0.025 * size;
                corner(out, at, middle.add(a.scale(radius - band)), 200);
                corner(out, at, middle.add(a.scale(radius + band)), 200);
                corner(out, at, middle.add(b.scale(radius + band)), 200);
                corner(out, at, middle.add(b.scale(radius - band)), 200);
            }
        }
        pose.popPose();
        // The base renderer still runs after the custom geometry.
        super.render(bolt, yaw, partial, pose, buffers, light);
    }

    private static Vec3 spoke(Vec3 across, Vec3 third, int k) {
        float angle = Mth.TWO_PI * k / 8;
        return across.scale(Mth.cos(angle)).add(third.scale(Mth.sin(angle)));
    }

    private static void corner(VertexConsumer out, PoseStack.Pose at, Vec3 spot, int alpha) {
        out.addVertex(at, (float) spot.x, (float) spot.y, (float) spot.z).setColor(RED, GREEN, BLUE, alpha);
    }

    @Override
    public ResourceLocation getTextureLocation(RayBolt bolt) {
        // Returns the block atlas, although the quads here are untextured.
        return InventoryMenu.BLOCK_ATLAS;
    }
}
