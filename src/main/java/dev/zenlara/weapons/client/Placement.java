/*
 * Draws a tinted preview of a held launcher at the spot where placing it would put it, once per
 * frame after particles. It only draws when the local player holds a launcher block item in either
 * hand, the crosshair is on a block, and a mesh exists for that launcher. The target cell and
 * facing follow the placement rules, and the tint shows whether the launcher fits there. The tint
 * is passed through the shared static MeshRenderer.ghost, which is set for this single draw and
 * reset straight after. The buffer source is then flushed at once.
 */
package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zenlara.weapons.client.mesh.Mesh;
import dev.zenlara.weapons.client.mesh.MeshRenderer;
import dev.zenlara.weapons.client.mesh.Meshes;
import dev.zenlara.weapons.missile.launcher.LauncherBlock;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

// Shows a tinted preview of a held launcher where it would be placed.
public final class Placement {
    /**
     * Tints handed to MeshRenderer.ghost: FITS when the launcher can go here, BLOCKED when it
     * cannot.
     */
    private static final int FITS = 0x80B4FFD2;
    private static final int BLOCKED = 0x80FF7A6E;

    static void render(RenderLevelStageEvent event) {
        // The event fires for several stages each frame; keeping only this one means the preview
        // is drawn once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // The preview is hidden along with the rest of the HUD.
        if (player == null || mc.level == null || mc.options.hideGui) return;
        LauncherBlock block = held(player);
        // Nothing is drawn unless a launcher is held and the crosshair is on a block; a miss or an
        // entity hit stops here.
        if (block == null || !(mc.hitResult instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK) return;
        // The mesh is looked up by the "launcher" group and the block's registry path; without a
        // mesh there is nothing to show.
        Mesh mesh = Meshes.get(Meshes.id("launcher",
                BuiltInRegistries.BLOCK.getKey(block).getPath()));
        if (mesh == null) return;

        // A replaceable block is taken over in place; otherwise the launcher would go in the
        // neighbouring cell on the face that was hit.
        BlockPos pos = mc.level.getBlockState(hit.getBlockPos()).canBeReplaced()
                ? hit.getBlockPos() : hit.getBlockPos().relative(hit.getDirection());
        // The launcher is turned to face back toward the player.
        Direction facing = player.getDirection().getOpposite();
        boolean fits = mc.level.getBlockState(pos).canBeReplaced()
                && LauncherBlock.fits(mc.level, pos, block.part, facing);
        // Tell the player when there is no room.
        if (!fits) mc.gui.setOverlayMessage(Component.translatable(
                "launcher.arsenal_of_weapons.no_room").withStyle(ChatFormatting.RED), false);

        Vec3 camera = event.getCamera().getPosition();
        PoseStack stack = new PoseStack();
        // The stack is new, so positions are made relative to the camera: x and z are centred in
        // the cell and y sits on its floor.
        stack.translate(pos.getX() + 0.5 - camera.x, pos.getY() - camera.y, pos.getZ() + 0.5 - camera.z);
        stack.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        // Mesh units are scaled by 0.01, so 100 mesh units span one block.
        stack.scale(0.01f, 0.01f, 0.01f);

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // Tint the mesh for this one draw only.
        MeshRenderer.ghost = fits ? FITS : BLOCKED;
        // The finally block resets ghost even if the draw throws; otherwise every later mesh draw
        // would keep the tint.
        try {
            MeshRenderer.draw(mesh, null, stack, buffers, LightTexture.FULL_BRIGHT,
                    OverlayTexture.NO_OVERLAY, null);
        } finally {
            MeshRenderer.ghost = 0;
        }
        // Flushes the buffers now so the preview vertices are drawn during this stage.
        buffers.endBatch();
    }

    /**
     * Checks the hands in InteractionHand order and returns the first launcher found, or null when
     * neither hand holds one.
     */
    private static LauncherBlock held(LocalPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.getItemInHand(hand).getItem() instanceof BlockItem item
                    && item.getBlock() instanceof LauncherBlock block) return block;
        }
        return null;
    }

    private Placement() {
    }
}
