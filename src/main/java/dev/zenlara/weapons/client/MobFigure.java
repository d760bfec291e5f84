package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zenlara.weapons.range.TargetKind;

import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * A flat, textured likeness of a target mob, built from pixel-thick boxes cut out of the vanilla skin. Only kinds
 * with an entry here are drawn as a figure; see {@link #draws}.
 */
final class MobFigure {

    /** One box: x and y extent in pixels, front and back texture origins, mirroring and outward offset. */
    private record Part(int u0, int u1, int v0, int v1, int fx, int fy, int bx, int by, boolean mirror, float out) {}

    /**
     * Null clothes means draw makes only the skin pass.
     */
    private record Figure(ResourceLocation texture, int textureWidth, int textureHeight, List<Part> parts,
            ResourceLocation clothes) {
        Figure(ResourceLocation texture, int textureWidth, int textureHeight, List<Part> parts) {
            this(texture, textureWidth, textureHeight, parts, null);
        }
    }

    /**
     * Pixel layout shared by the figures: legs span y 0 to 12, torso 12 to 24, head from 24 up,
     * with the body centred on x 0.
     */
    private static final Figure ZOMBIE = new Figure(
            ResourceLocation.withDefaultNamespace("textures/entity/zombie/zombie.png"), 64, 64, List.of(
            new Part(-4, 0, 0, 12, 4, 20, 12, 20, false, 0.0f), //   legs
            new Part(0, 4, 0, 12, 4, 20, 12, 20, true, 0.0f),
            new Part(-4, 4, 12, 24, 20, 20, 32, 20, false, 0.0f), // torso
            new Part(-8, -4, 12, 24, 44, 20, 52, 20, false, 0.0f), // arms
            new Part(4, 8, 12, 24, 44, 20, 52, 20, true, 0.0f),
            new Part(-4, 4, 24, 32, 8, 8, 24, 8, false, 0.0f))); // head
    /**
     * This skin is 64 by 32, so its v coordinates are divided by 32 rather than 64.
     */
    private static final Figure SKELETON = new Figure(
            ResourceLocation.withDefaultNamespace("textures/entity/skeleton/skeleton.png"), 64, 32, List.of(
            new Part(-3, -1, 0, 12, 2, 18, 6, 18, false, 0.0f), //   legs are 2 wide on this skin
            new Part(1, 3, 0, 12, 2, 18, 6, 18, true, 0.0f),
            new Part(-4, 4, 12, 24, 20, 20, 32, 20, false, 0.0f),
            new Part(-6, -4, 12, 24, 42, 18, 46, 18, false, 0.0f), // arms are 2 wide on this skin
            new Part(4, 6, 12, 24, 42, 18, 46, 18, true, 0.0f),
            new Part(-4, 4, 24, 32, 8, 8, 24, 8, false, 0.0f)));
    private static final Figure PILLAGER = new Figure(
            ResourceLocation.withDefaultNamespace("textures/entity/illager/pillager.png"), 64, 64, List.of(
            new Part(-4, 0, 0, 12, 4, 26, 12, 26, false, 0.0f), //   legs
            new Part(0, 4, 0, 12, 4, 26, 12, 26, true, 0.0f),
            new Part(-4, 4, 12, 24, 22, 26, 36, 26, false, 0.0f), // body
            new Part(-4, 4, 4, 24, 6, 44, 20, 44, false, 0.004f), // robe
            new Part(-8, -4, 12, 24, 44, 50, 52, 50, false, 0.0f),
            new Part(4, 8, 12, 24, 44, 50, 52, 50, true, 0.0f),
            new Part(-4, 4, 24, 34, 8, 8, 24, 8, false, 0.0f), // head
            new Part(-1, 1, 21, 25, 26, 2, 26, 2, false, 0.008f))); // nose
    /** The villager also gets its biome clothes texture drawn as a second layer over the same parts. */
    private static final Figure VILLAGER = new Figure(
            ResourceLocation.withDefaultNamespace("textures/entity/villager/villager.png"), 64, 64, List.of(
            new Part(-4, 0, 0, 12, 4, 26, 12, 26, false, 0.0f), //   legs
            new Part(0, 4, 0, 12, 4, 26, 12, 26, true, 0.0f),
            new Part(-4, 4, 12, 24, 22, 26, 36, 26, false, 0.0f), // body
            new Part(-4, 4, 6, 24, 6, 44, 20, 44, false, 0.004f), // robe
            new Part(-8, -4, 14, 22, 48, 26, 56, 26, false, 0.0f), // arms
            new Part(4, 8, 14, 22, 48, 26, 56, 26, true, 0.0f),
            new Part(-4, 4, 15, 19, 44, 42, 56, 42, false, 0.01f),
            new Part(-4, 4, 24, 34, 8, 8, 24, 8, false, 0.0f), // head
            new Part(-1, 1, 23, 27, 26, 2, 30, 2, false, 0.012f)), // nose
            ResourceLocation.withDefaultNamespace("textures/entity/villager/type/plains.png"));

    /**
     * Must list the same kinds as the switch in draw. Any kind missing here but reaching draw
     * would render as a pillager.
     */
    static boolean draws(TargetKind kind) {
        return kind == TargetKind.ZOMBIE || kind == TargetKind.SKELETON || kind == TargetKind.PILLAGER
                || kind == TargetKind.VILLAGER;
    }

    /** Draws the figure for the given kind into the current pose. */
    static void draw(TargetKind kind, PoseStack pose, MultiBufferSource buffers, int light) {
        // The default arm covers PILLAGER and every other kind.
        Figure figure = switch (kind) {
            case ZOMBIE -> ZOMBIE;
            case SKELETON -> SKELETON;
            case VILLAGER -> VILLAGER;
            default -> PILLAGER;
        };
        print(figure, figure.texture(), 0.0f, true, pose, buffers, light);
        if (figure.clothes() != null) {
            // The clothes layer is pushed slightly outward so it sits over the skin instead of fighting it.
            print(figure, figure.clothes(), 0.002f, false, pose, buffers, light);
        }
    }

    /**
     * One texture's quads. Only the base skin draws the side edges; an overlay layer draws just front and back.
     */
    private static void print(
            Figure figure, ResourceLocation texture, float over, boolean edges,
            PoseStack pose, MultiBufferSource buffers, int light) {
        // Cutout drops transparent texels, and no culling lets each quad show from either side.
        VertexConsumer out = buffers.getBuffer(RenderType.entityCutoutNoCull(texture));
        Matrix4f m = pose.last().pose();
        // One skin pixel is 1/16 block, so a 4-pixel leg is 0.25 wide.
        final float px = 1 / 16f;
        // Every box is one pixel deep.
        final float thick = 1 / 16f;
        float tw = figure.textureWidth(), th = figure.textureHeight();

        for (Part part : figure.parts()) {
            // x comes from the u extent and y from the v extent, both in pixels.
            float x0 = part.u0() * px, x1 = part.u1() * px;
            float y0 = part.v0() * px, y1 = part.v1() * px;
            // Nonzero offsets stack overlapping parts, such as robe 0.004 and nose 0.008, so they
            // don't z-fight with the plane behind.
            float z = part.out();
            // The texture span equals the box size, one texel per pixel. A villager arm at -8..-4
            // reads u 48..52 of 64.
            int width = part.u1() - part.u0();
            int height = part.v1() - part.v0();

            // Front face.
            float fu0 = part.fx() / tw, fu1 = (part.fx() + width) / tw;
            float fv0 = part.fy() / th, fv1 = (part.fy() + height) / th;
            // Mirrored parts reuse the left limb's texels flipped horizontally.
            if (part.mirror()) {
                float swap = fu0;
                fu0 = fu1;
                fu1 = swap;
            }
            PaperRenderer.quad(out, pose, m, x0, y0, x1, y1, z + over, fu0, fv0, fu1, fv1, light, 1f);
            // Back face: mirrored, and offset by the box's whole depth.
            float bu0 = part.bx() / tw, bu1 = (part.bx() + width) / tw;
            float bv0 = part.by() / th, bv1 = (part.by() + height) / th;
            if (part.mirror()) {
                float swap = bu0;
                bu0 = bu1;
                bu1 = swap;
            }
            // x runs from x1 to x0 so the back reads correctly when seen from behind. The overlay
            // goes further back so it still covers the skin.
            PaperRenderer.quad(
                    out, pose, m, x1, y0, x0, y1, z - thick - over, bu0, bv0, bu1, bv1, light, -1f);

            // The exact compare works because offsets are literals. Offset parts and the clothes
            // pass get no sides.
            if (z == 0.0f && edges) {
                // Side faces, only for parts flush with the base plane, colored from one front texel.
                float eu = (part.fx() + 0.5f) / tw, ev = (part.fy() + 0.5f) / th;
                edge(out, pose, x0, y0, x0, y1,  z, -thick, eu, ev, light, -1f, 0f);
                edge(out, pose, x1, y1, x1, y0,  z, -thick, eu, ev, light,  1f, 0f);
                edge(out, pose, x0, y1, x1, y1,  z, -thick, eu, ev, light,  0f, 1f);
                edge(out, pose, x1, y0, x0, y0,  z, -thick, eu, ev, light,  0f, -1f);
            }
        }
    }

    private static void edge(
            VertexConsumer out, PoseStack pose, float xa, float ya, float xb, float yb,
            float z, float deep, float u, float v, int light, float nx, float ny) {
        Matrix4f m = pose.last().pose();
        PoseStack.Pose last = pose.last();
        // 0x96 is 150 of 255. The vertex color scales the texel, so sides show at about 59%
        // brightness.
        int shade = 0x96;
        // All four corners share one UV, so the side is a single flat color. Negative deep runs it
        // back to the back face.
        out.addVertex(m, xa, ya, z).setColor(shade, shade, shade, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, nx, ny, 0f);
        out.addVertex(m, xb, yb, z).setColor(shade, shade, shade, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, nx, ny, 0f);
        out.addVertex(m, xb, yb, z + deep).setColor(shade, shade, shade, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, nx, ny, 0f);
        out.addVertex(m, xa, ya, z + deep).setColor(shade, shade, shade, 255).setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, nx, ny, 0f);
    }

    private MobFigure() {}
}
