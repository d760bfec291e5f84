package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zenlara.weapons.ArsenalOfWeapons;
import dev.zenlara.weapons.range.PaperFace;
import dev.zenlara.weapons.range.PaperTargetItem;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix4f;

// Paper is two cards -- the printed face out front, a blank sheet behind. it's the same way for a
// target on the range and an item in your hand, so both go through here.
public final class PaperRenderer {
    private static final ResourceLocation BACK = ArsenalOfWeapons.id("textures/range/paper_back.png");
    private static final ResourceLocation HOLE = ArsenalOfWeapons.id("textures/range/hole.png");

    /**
     * Texture for the full sheet as it stands on the range, named after the face's id.
     */
    static ResourceLocation print(PaperFace face) {
        return ArsenalOfWeapons.id("textures/range/" + face.id + ".png");
    }

    /**
     * Flat icon for the item in inventory slots, named after the face's id.
     */
    static ResourceLocation icon(PaperFace face) {
        return ArsenalOfWeapons.id("textures/item/" + face.id + ".png");
    }

    /** Prints the paper in `sheet` and every hole that's been torn into it, centred. */
    static void draw(ItemStack sheet, PoseStack pose, MultiBufferSource buffers, int light) {
        // Any stack that is not a paper target draws nothing.
        if (!(sheet.getItem() instanceof PaperTargetItem paper)) return;
        PaperFace face = paper.face;
        // Half sizes centre the sheet on the pose origin: a face 1 wide spans -0.5 to 0.5.
        float w = face.width / 2f;
        float h = face.height / 2f;
        Matrix4f m = pose.last().pose();
        VertexConsumer front = buffers.getBuffer(RenderType.entityCutoutNoCull(print(face)));
        quad(front, pose, m, -w, -h, w, h, 0, 0, 0, 1, 1, light, 1);
        VertexConsumer back = buffers.getBuffer(RenderType.entityCutoutNoCull(BACK));
        // Corners are swapped in x so the back reads the right way round from behind. It sits
        // 0.002 behind the front so the two do not fight for depth.
        quad(back, pose, m, w, -h, -w, h, -0.002f, 0, 0, 1, 1, light, -1);

        // Each hole is drawn on both sides, slightly off the paper so it sits on top of it.
        VertexConsumer holes = buffers.getBuffer(RenderType.entityTranslucent(HOLE));
        for (PaperFace.Hole hole : PaperTargetItem.holes(sheet)) {
            // Hole positions are fractions of the sheet measured from the top left corner. y is
            // flipped because it grows downward. On a 2 by 1 face, a hole at (0.75, 0.25) lands at
            // (0.5, 0.25).
            float x = (hole.x() - 0.5f) * face.width;
            float y = (0.5f - hole.y()) * face.height;
            // A hole's size is its full width, so the quad reaches half of it each way.
            float r = hole.size() / 2f;
            // Just in front of the front card at z 0.
            quad(holes, pose, m, x - r, y - r, x + r, y + r, 0.0012f, 0, 0, 1, 1, light, 1);
            // Just behind the back card at -0.002, mirrored in x like the back card.
            quad(holes, pose, m, x + r, y - r, x - r, y + r, -0.0032f, 0, 0, 1, 1, light, -1);
        }
    }

    /**
     * One textured quad at depth `z`. `facing` is the sign of the Z normal: +1 for the front,
     * -1 for the back.
     */
    static void quad(VertexConsumer out, PoseStack pose, Matrix4f m, float x0, float y0, float x1, float y1,
                             float z, float u0, float v0, float u1, float v1, int light, float facing) {
        // Corners go bottom left, bottom right, top right, top left. v1 is at the bottom because
        // texture v grows downward.
        PoseStack.Pose last = pose.last();
        out.addVertex(m, x0, y0, z).setColor(255, 255, 255, 255).setUv(u0, v1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, 0, 0, facing);
        out.addVertex(m, x1, y0, z).setColor(255, 255, 255, 255).setUv(u1, v1)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, 0, 0, facing);
        out.addVertex(m, x1, y1, z).setColor(255, 255, 255, 255).setUv(u1, v0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, 0, 0, facing);
        out.addVertex(m, x0, y1, z).setColor(255, 255, 255, 255).setUv(u0, v0)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, 0, 0, facing);
    }

    private PaperRenderer() {
    }
}
