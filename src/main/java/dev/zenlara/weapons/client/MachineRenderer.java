/*
 * Draws machine block entities from meshes named after the block's registry path, applying each
 * frame's animation through a new MeshPose that rotates named mesh parts. For the cruise launcher,
 * interpolated yaw and pitch turn the "turret" and "cradle" parts, and the loaded missile is drawn
 * with the same turn. Other machines turn to their horizontal facing, defaulting to SOUTH. A radar
 * spins its "dish" from game time, and an EMP tower spins its "coil" from interpolated spin. All
 * meshes are drawn at a hundredth scale through draw.
 */
package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zenlara.weapons.client.mesh.Mesh;
import dev.zenlara.weapons.client.mesh.MeshPose;
import dev.zenlara.weapons.client.mesh.MeshRenderer;
import dev.zenlara.weapons.client.mesh.Meshes;
import dev.zenlara.weapons.missile.MissileItem;
import dev.zenlara.weapons.missile.launcher.CruiseLauncherBlockEntity;
import dev.zenlara.weapons.missile.launcher.EmpTowerBlockEntity;
import dev.zenlara.weapons.missile.launcher.RadarStationBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;

/** Draws machine meshes with their moving parts posed: cruise turret, radar dish, EMP coil. */
public class MachineRenderer<T extends BlockEntity> implements BlockEntityRenderer<T> {

    @Override
    public void render(T entity, float partial, PoseStack pose, MultiBufferSource buffers,
                       int light, int overlay) {
        Mesh mesh = Meshes.get(Meshes.id("launcher",
                BuiltInRegistries.BLOCK.getKey(entity.getBlockState().getBlock()).getPath()));
        if (mesh == null) return;
        // rotateY and rotateX return the pose, which lets the calls chain.
        MeshPose moved = new MeshPose(mesh);
        pose.pushPose();
        pose.translate(0.5f, 0.0f, 0.5f);
        if (entity instanceof CruiseLauncherBlockEntity cruise) {
            // Turret and cradle carry the turn; the missile rides the cradle.
            float yaw = Mth.rotLerp(partial, cruise.yawO, cruise.yaw);
            // rotLerp, used for yaw above, takes the short way round the wrap: from 350 to 10 it
            // passes through 0, not 180. Pitch has no wrap and uses a plain lerp.
            float pitch = Mth.lerp(partial, cruise.pitchO, cruise.pitch);
            // The cradle gets -pitch, the same sign as the missile's X turn below, so the two tilt
            // together. No facing turn is applied in this branch; yaw alone sets the direction.
            moved.rotateY("turret", yaw).rotateX("cradle", -pitch);
            draw(mesh, moved, pose, buffers, light, overlay);
            if (cruise.missile().getItem() instanceof MissileItem item) {
                Mesh missile = Meshes.get(Meshes.id("missile", item.warhead.item()));
                if (missile != null) {
                    pose.pushPose();
                    // Pivots at AXLE height, turns like the cradle, then moves out by SEAT and
                    // back by half the warhead length along its own axis; a length of 2.0 shifts
                    // it -1.0 block.
                    pose.translate(0.0f, CruiseLauncherBlockEntity.AXLE, 0.0f);
                    pose.mulPose(Axis.YP.rotationDegrees(yaw));
                    pose.mulPose(Axis.XP.rotationDegrees(-pitch));
                    pose.translate(0.0f, CruiseLauncherBlockEntity.SEAT, (float) (-item.warhead.length() * 0.5));
                    pose.mulPose(Axis.ZP.rotationDegrees(45.0f));
                    pose.scale(0.01f, 0.01f, 0.01f);
                    MeshRenderer.draw(missile, null, pose, buffers, light, overlay, null);
                    pose.popPose();
                }
            }
        } else {
            // Blocks without HORIZONTAL_FACING fall back to SOUTH, whose toYRot of 0 leaves the
            // mesh unturned.
            Direction front = entity.getBlockState().hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                    ? entity.getBlockState().getValue(BlockStateProperties.HORIZONTAL_FACING) : Direction.SOUTH;
            pose.mulPose(Axis.YP.rotationDegrees(-front.toYRot()));
            if (entity instanceof RadarStationBlockEntity radar && radar.getLevel() != null) {
                float speed = radar.threats() > 0 ? 9.0f : 4.0f; // spinning up is the alert
                // Adding partial before multiplying interpolates between ticks. 3600 ticks are 40
                // whole turns at 4° and 90 at 9°, so wrapping game time at 3600 causes no jump,
                // and it keeps the product small.
                moved.rotateY("dish", ((radar.getLevel().getGameTime() % 3600L) + partial)
                        * speed % 360.0f);
            } else if (entity instanceof EmpTowerBlockEntity tower) {
                moved.rotateY("coil", Mth.lerp(partial, tower.spinO, tower.spin) % 360.0f);
            }
            draw(mesh, moved, pose, buffers, light, overlay);
        }
        pose.popPose();
    }

    /**
     * The scale is confined to its own push so the cruise missile transforms that follow stay in
     * block units.
     */
    private static void draw(Mesh mesh, MeshPose moved, PoseStack pose,
                             MultiBufferSource buffers, int light, int overlay) {
        pose.pushPose();
        pose.scale(0.01f, 0.01f, 0.01f);
        MeshRenderer.draw(mesh, moved, pose, buffers, light, overlay, null);
        pose.popPose();
    }

    @Override
    public AABB getRenderBoundingBox(T entity) {
        BlockPos pos = entity.getBlockPos();
        // A cruise launcher gets a box 6 blocks wide and 4 tall (one block plus 3 upward); other
        // machines get 2 wide and 2.2 tall.
        return new AABB(pos).inflate(entity instanceof CruiseLauncherBlockEntity ? 2.5 : 0.5,
                0.0,
                entity instanceof CruiseLauncherBlockEntity ? 2.5 : 0.5)
                .expandTowards(0.0, entity instanceof CruiseLauncherBlockEntity ? 3.0 : 1.2, 0.0);
    }
}
