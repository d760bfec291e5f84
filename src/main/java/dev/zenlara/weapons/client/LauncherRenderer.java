/*
 * Block entity renderer for launcher blocks, which looks up a mesh named after the block's
 * registry path. It centres the mesh, turns it to a facing and draws it at a hundredth scale. When
 * the block entity is a pad holding a MissileItem, it also stands that warhead's missile mesh
 * upright on the pad. The render box is widened well beyond the block so tall parts are not
 * culled.
 */
package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zenlara.weapons.client.mesh.Mesh;
import dev.zenlara.weapons.client.mesh.MeshRenderer;
import dev.zenlara.weapons.client.mesh.Meshes;
import dev.zenlara.weapons.missile.MissileItem;
import dev.zenlara.weapons.missile.launcher.LauncherBlock;
import dev.zenlara.weapons.missile.launcher.LauncherPadBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

/** Draws launcher blocks from their meshes, with the loaded missile on a pad. */
public class LauncherRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {

    @Override
    public void render(T entity, float partial, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        // The bound block supplies both part and FACING, so any other block draws nothing.
        if (!(entity.getBlockState().getBlock() instanceof LauncherBlock block)) return;
        Mesh mesh = Meshes.get(Meshes.id("launcher",
                BuiltInRegistries.BLOCK.getKey(block).getPath()));
        if (mesh == null) return;
        pose.pushPose();
        // Moving to the centre of the bottom face makes the following Y rotation turn the mesh
        // about the block's centre.
        pose.translate(0.5f, 0.0f, 0.5f);
        // A frame turns toward an adjacent pad; otherwise the block's own facing is used.
        Direction front = entity.getBlockState().getValue(LauncherBlock.FACING);
        // If several pads touch the frame, the last one in HORIZONTAL iteration order wins.
        if (block.part == LauncherBlock.Part.FRAME && entity.getLevel() != null) {
            for (Direction side : Direction.Plane.HORIZONTAL) {
                if (entity.getLevel().getBlockState(entity.getBlockPos().relative(side))
                        .getBlock() instanceof LauncherBlock beside
                        && beside.part == LauncherBlock.Part.PAD) front = side;
            }
        }
        // Negating toYRot turns the model to face front, e.g. EAST (270) becomes -270°.
        pose.mulPose(Axis.YP.rotationDegrees(-front.toYRot()));
        // The scale sits in its own push so that the 0.24 offset below stays in block units.
        pose.pushPose();
        pose.scale(0.01f, 0.01f, 0.01f);
        MeshRenderer.draw(mesh, null, pose, buffers, light, overlay, null);
        pose.popPose();
        if (entity instanceof LauncherPadBlockEntity pad
                && pad.missile().getItem() instanceof MissileItem item) {
            Mesh missile = Meshes.get(Meshes.id("missile", item.warhead.item()));
            if (missile != null) {
                // Still in the turned frame: 0.24 blocks up, then -90° about X carries the mesh's
                // +Z onto +Y so the missile stands upright, and 45° about Z rolls it about its
                // long axis.
                pose.translate(0.0f, 0.24f, 0.0f);
                pose.mulPose(Axis.XP.rotationDegrees(-90.0f));
                pose.mulPose(Axis.ZP.rotationDegrees(45.0f));
                pose.scale(0.01f, 0.01f, 0.01f);
                MeshRenderer.draw(missile, null, pose, buffers, light, overlay, null);
            }
        }
        // Pops the outer push from before the translate, so the stack leaves as it came.
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(T entity) {
        BlockPos pos = entity.getBlockPos();
        // Spans four blocks on X and Z, centred on the block, and six blocks up, so the missile is
        // not culled while any of that region is on screen.
        return new AABB(pos.getX() - 1.5, pos.getY(), pos.getZ() - 1.5,
                pos.getX() + 2.5, pos.getY() + 6.0, pos.getZ() + 2.5);
    }
}
