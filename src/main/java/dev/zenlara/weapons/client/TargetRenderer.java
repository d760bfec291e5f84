package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zenlara.weapons.client.mesh.Mesh;
import dev.zenlara.weapons.client.mesh.MeshPose;
import dev.zenlara.weapons.client.mesh.MeshRenderer;
import dev.zenlara.weapons.client.mesh.Meshes;
import dev.zenlara.weapons.range.RangeTargetBlock;
import dev.zenlara.weapons.range.SteelPlateBlock;
import dev.zenlara.weapons.range.TargetBlockEntity;
import dev.zenlara.weapons.range.TargetKind;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Draws range targets with their raise and fall animation. */
public class TargetRenderer implements BlockEntityRenderer<TargetBlockEntity> {

    /** How long the plate takes to come up, in ticks. */
    private static final float RISE = 12.0F;

    /** How long it takes to come down, in ticks. */
    private static final float FALL = 5.0F;

    @Override
    public void render(TargetBlockEntity target, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState state = target.getBlockState();
        if (!(state.getBlock() instanceof RangeTargetBlock block) || target.getLevel() == null) return;
        boolean raised = state.getValue(RangeTargetBlock.RAISED);
        // Adding the partial tick gives sub-tick time, so the animation moves smoothly between
        // ticks. A double keeps it in an old world, where a float holds only whole ticks or coarser.
        double now = target.getLevel().getGameTime() + partialTick;
        // A change is detected at render time, and its time is kept on the block entity so the
        // animation restarts from it.
        if (raised != target.shownRaised) {
            target.shownRaised = raised;
            target.changedAt = now;
        }
        Vec3 shift = target.offset(now);
        pose.pushPose();
        pose.translate(shift.x, shift.y, shift.z);
        draw(block, state, lying(raised, (float) (now - target.changedAt)), pose, buffers, light, overlay);
        pose.popPose();
    }

    /**
     * How far the plate has come over, 0 standing, 1 lying. Coming down
     * accelerates and then bounces slightly; coming up eases in and out.
     */
    static float lying(boolean raised, float since) {
        if (raised) {
            // Smoothstep from lying to standing over 12 ticks. At 3 ticks it is about 0.84 lying,
            // and at 6 ticks 0.5.
            float u = Mth.clamp(since / RISE, 0.0F, 1.0F);
            return 1.0F - u * u * (3.0F - 2.0F * u);
        }
        // The drop follows u squared over 5 ticks, so it is 0.25 after 2.5 ticks. A 6-tick bounce
        // follows, dipping to 0.93 at tick 8 and settling at 1 after tick 11.
        float u = since / FALL;
        if (u < 1.0F) return u * u;
        if (u < 1.0F + 1.2F) {
            float b = (u - 1.0F) / 1.2F;
            return 1.0F - 0.07F * Mth.sin(b * (float) Math.PI);
        }
        return 1.0F;
    }

    static void draw(RangeTargetBlock block, BlockState state, float lying,
                     PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Direction facing = state.getValue(RangeTargetBlock.FACING);
        RangeTargetBlock.Frame frame = block.frame(state);
        // The hinge rotation below uses this as degrees.
        float turn = frame.down() * lying;
        pose.pushPose();
        pose.translate(0.5F, 0.0F, 0.5F);
        pose.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        // Steel plates draw one mesh per attach face and turn its plate part. They skip the hinge
        // and figure, so both pushes are popped before returning.
        if (block.kind == TargetKind.STEEL) {
            AttachFace face = state.getValue(SteelPlateBlock.FACE);
            Mesh mesh = Meshes.get(Meshes.id("block", "steel_plate_" + face.getSerializedName()));
            if (mesh != null) {
                pose.pushPose();
                pose.scale(0.01F, 0.01F, 0.01F);
                MeshRenderer.draw(mesh, new MeshPose(mesh).rotateX("plate", turn),
                    pose, buffers, light, overlay, null);
                pose.popPose();
            }
            pose.popPose();
            return;
        }
        Mesh lifter = Meshes.get(Meshes.id("block", "target_lifter"));
        if (lifter != null) {
            pose.pushPose();
            pose.scale(0.01F, 0.01F, 0.01F);
            // The lifter's frame part turns by the same angle as the figure.
            MeshRenderer.draw(lifter, new MeshPose(lifter).rotateX("frame", turn),
                pose, buffers, light, overlay, null);
            pose.popPose();
        }
        // Translate out to the hinge, turn, and translate back by the figure's
        // own offset from it.
        pose.translate(0.0F, (float) frame.hingeY(), (float) frame.hingeZ());
        pose.mulPose(Axis.XP.rotationDegrees(turn));
        pose.translate(
            (float) frame.x(),
            (float) (frame.y() - frame.hingeY()),
            (float) (frame.z() - frame.hingeZ()));
        // Kinds that MobFigure draws skip the mesh path and its 0.01 scale.
        if (MobFigure.draws(block.kind)) {
            MobFigure.draw(block.kind, pose, buffers, light);
        } else {
            Mesh figure = Meshes.get(Meshes.id("block", block.kind.id));
            if (figure != null) {
                // No separate push is needed here, because the pop at the end also drops this
                // scale.
                pose.scale(0.01F, 0.01F, 0.01F);
                MeshRenderer.draw(figure, null, pose, buffers, light, overlay, null);
            }
        }
        pose.popPose();
    }

    /** Covers the figure around the block and along its track. */
    @Override
    public AABB getRenderBoundingBox(TargetBlockEntity target) {
        // Widens the block's box to 6 blocks across and 3.5 tall. It is then stretched run blocks
        // along the way, or left as is when there is no way or the run is 0.
        AABB box = new AABB(target.getBlockPos()).inflate(2.5, 0.0, 2.5)
            .expandTowards(0.0, 2.5, 0.0);
        if (target.way() != null && target.run() > 0) {
            box = box.expandTowards(
                Vec3.atLowerCornerOf(target.way().getNormal()).scale(target.run()));
        }
        return box;
    }
}
