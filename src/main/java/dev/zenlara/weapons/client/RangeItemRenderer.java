/*
 * Item renderer for paper targets and range blocks, which have no level to draw into. In the GUI a
 * paper item is a single flat icon quad; anywhere else it is the full two-sided sheet with its
 * holes, drawn by PaperRenderer. Range blocks are shrunk with fit, which scales them about their
 * bottom centre, and then drawn through their block renderers' model methods. Every branch pushes
 * and pops the pose, so nothing leaks into the caller's transform.
 */
package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zenlara.weapons.range.CourseGateBlock;
import dev.zenlara.weapons.range.PaperTargetItem;
import dev.zenlara.weapons.range.RangeScoreboardBlock;
import dev.zenlara.weapons.range.RangeStationBlock;
import dev.zenlara.weapons.range.RangeTargetBlock;
import dev.zenlara.weapons.range.TargetKind;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

// Renders paper targets and the range blocks as items, without a level.
public final class RangeItemRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Created lazily by get() and then shared; the first call needs Minecraft to be set up
     * already.
     */
    private static RangeItemRenderer instance;

    static RangeItemRenderer get() {
        if (instance == null) instance = new RangeItemRenderer(Minecraft.getInstance());
        return instance;
    }

    private RangeItemRenderer(Minecraft mc) {
        super(mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                             MultiBufferSource buffers, int light, int overlay) {
        if (stack.getItem() instanceof PaperTargetItem paper) {
            pose.pushPose();
            if (context == ItemDisplayContext.GUI) {
                // The GUI icon is a unit quad from 0 to 1 at depth 0.5, the middle of the item
                // cube, and uses the icon texture instead of the print.
                PaperRenderer.quad(buffers.getBuffer(RenderType.entityCutoutNoCull(PaperRenderer.icon(paper.face))),
                        pose, pose.last().pose(), 0, 0, 1, 1, 0.5f, 0, 0, 1, 1, light, 1);
            } else {
                // PaperRenderer.draw centres the sheet on the origin, so it is moved to the centre
                // of the item cube.
                pose.translate(0.5f, 0.5f, 0.5f);
                PaperRenderer.draw(stack, pose, buffers, light);
            }
            pose.popPose();
            return;
        }
        // Any other item that is not a block item is drawn as nothing.
        if (!(stack.getItem() instanceof BlockItem item)) return;
        Block block = item.getBlock();
        pose.pushPose();
        if (block instanceof RangeTargetBlock target) {
            // Steel targets fit one block; the others stand 0.24 above their kind's height.
            float tall = target.kind == TargetKind.STEEL ? 1f : 0.24f + target.kind.height;
            // Math.max keeps items from being enlarged: a kind height of 0.5 gives 0.74 and stays
            // at scale 1, while 1.5 gives 1.74 and a scale of about 0.575.
            fit(pose, Math.max(1f, tall));
            // The target is drawn facing south, as a default block state.
            TargetRenderer.draw(target, target.defaultBlockState().setValue(RangeTargetBlock.FACING,
                    Direction.SOUTH), 0, pose, buffers, light, overlay);
        } else if (block instanceof RangeStationBlock station) {
            // Each mount has its own size and offset.
            switch (station.mount) {
                // A desk mount is shrunk least and raised by 0.22.
                case DESK -> { fit(pose, 0.7f); pose.translate(0.5f, 0.22f, 0.5f); }
                // A wall mount is lowered and pushed back to z 0.94.
                case WALL -> { fit(pose, 0.8f); pose.translate(0.5f, -0.18f, 0.94f); }
                // Any other mount value takes this larger shrink.
                default -> { fit(pose, 1.4f); pose.translate(0.5f, 0f, 0.5f); }
            }
            StationRenderer.model(block, pose, buffers, light, overlay);
        } else if (block instanceof CourseGateBlock) {
            fit(pose, 1.6f);
            pose.translate(0.5f, 0f, 0.5f);
            CourseGateRenderer.model(pose, buffers, light, overlay);
        } else if (block instanceof RangeScoreboardBlock) {
            // The scoreboard is large, so it is shrunk the most.
            fit(pose, 3f);
            // The scoreboard is pushed back to z 0.9.
            pose.translate(0.5f, 0f, 0.9f);
            ScoreboardRenderer.model(pose, buffers, light, overlay);
        }
        // Block items of other types only push and pop, and so draw nothing.
        pose.popPose();
    }

    /**
     * Scales uniformly by 1/size about the bottom centre (0.5, 0, 0.5), so the model stays centred
     * and standing on the floor; for size 2 the point (1,1,1) ends at (0.75,0.5,0.75).
     */
    private static void fit(PoseStack pose, float size) {
        float s = 1f / size;
        pose.translate(0.5f, 0f, 0.5f);
        pose.scale(s, s, s);
        pose.translate(-0.5f, 0f, -0.5f);
    }
}
