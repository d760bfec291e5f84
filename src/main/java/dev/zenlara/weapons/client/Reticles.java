package dev.zenlara.weapons.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import dev.zenlara.weapons.ArsenalOfWeapons;
import dev.zenlara.weapons.gun.Attachment;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * The placed sights' reticle textures, drawn analytically from distance functions on first use and registered as
 * dynamic textures, then drawn as a quad over the sight's glass.
 */
final class Reticles {

    /**
     * Filled lazily on first draw. A sight with no reticle is never stored, since computeIfAbsent
     * records nothing for a null result, so make runs again for it on every call but returns
     * before allocating anything.
     */
    private static final Map<Attachment.Sight, ResourceLocation> MADE = new EnumMap<>(Attachment.Sight.class);

    /** Texture sizes: small for the dot and holo, large where fine marks must stay sharp. */
    private static final int SIZE = 1024, SMALL = 256;

    private Reticles() {}

    /**
     * Draws the reticle for a placed sight, or nothing when it has none or {@code shown} is not positive.
     * {@code glass} = (x, y, z, half) of the lens; {@code eye} bounds the size of the dot and holo reticles.
     */
    static void inGlass(Attachment.Sight sight, PoseStack pose, MultiBufferSource buffers, float[] glass, float eye,
            float shown) {
        // Baking happens here on first draw rather than at load, so the first frame showing each
        // sight pays for painting and uploading the image.
        ResourceLocation id = MADE.computeIfAbsent(sight, Reticles::make);
        if (id == null || shown <= 0) {
            return;
        }
        // span is the quad's half-width. The dot and holo are capped by both the eye size and the
        // lens, so they never spill past the glass.
        float span = switch (sight) {
            case HOLO -> Math.min(eye * 0.026f, glass[3] * 0.6f);
            case DOT -> Math.min(eye * 0.022f, glass[3] * 0.8f);
            default -> glass[3] / 0.99f; // the glyph fills the lens, ringed by its own black
        };
        var lit = buffers.getBuffer(RenderType.text(id));
        var matrix = pose.last().pose();
        // shown above 1 draws fully opaque; shown 0.5 gives alpha 128.
        int alpha = Math.round(255 * Mth.clamp(shown, 0, 1));
        float x = glass[0], y = glass[1], z = glass[2];
        // Image row 0, where the shader's y is -1, lands at the top (v = 0), so a positive shader
        // y is drawn downward. u is mirrored, which has no visible effect because every reticle is
        // symmetric in x.
        lit.addVertex(matrix, x + span, y + span, z).setColor(255, 255, 255, alpha).setUv(0, 0).setLight(LightTexture.FULL_BRIGHT);
        lit.addVertex(matrix, x + span, y - span, z).setColor(255, 255, 255, alpha).setUv(0, 1).setLight(LightTexture.FULL_BRIGHT);
        lit.addVertex(matrix, x - span, y - span, z).setColor(255, 255, 255, alpha).setUv(1, 1).setLight(LightTexture.FULL_BRIGHT);
        lit.addVertex(matrix, x - span, y + span, z).setColor(255, 255, 255, alpha).setUv(1, 0).setLight(LightTexture.FULL_BRIGHT);
    }

    /** Bake one sight's reticle (registered as a texture), or nothing for a sight without one. */
    private static ResourceLocation make(Attachment.Sight sight) {
        NativeImage image = switch (sight) {
            case DOT -> dot();
            case HOLO -> holo();
            case SCOPE -> scope();
            case PRISM -> prism();
            default -> null;
        };
        if (image == null) {
            return null;
        }
        var texture = new DynamicTexture(image);
        texture.setFilter(true, false); // bilinear, no mipmaps, so the fine marks don't shimmer
        // Locale.ROOT keeps the lower-casing independent of the user's locale.
        var id = ArsenalOfWeapons.id("reticle/" + sight.name().toLowerCase(Locale.ROOT));
        Minecraft.getInstance().getTextureManager().register(id, texture);
        return id;
    }

    /** Scope: thick posts, fine centre hairs and a mil-dot ladder, ringed by black at the lens's edge. */
    private static NativeImage scope() {
        return paint(SIZE, (x, y) -> {
            float r = Mth.sqrt(x * x + y * y);
            // One pixel in shader units, since the image spans -1..1: 2 / 1024 ≈ 0.00195.
            float px = 2f / SIZE;
            // The square's corners outside the unit circle stay fully transparent.
            if (r > 1f) {
                return rgba(0, 0, 0, 0);
            }
            float ring = rim(r, 0.72f, 1f, px); // the magnified field's own edge
            float shade = ring * 0.85f;
            float mark = 0f;
            float ax = Math.abs(x), ay = Math.abs(y);
            if (ax > 0.32f) {
                mark = Math.max(mark, bar(ay, 0.012f, px)); // horizontal posts, leaving a gap at centre
            }
            if (ay > 0.32f) {
                mark = Math.max(mark, bar(ax, 0.012f, px)); // vertical posts, leaving a gap at centre
            }
            // The hairs run to 0.34 and the posts start at 0.32, so they overlap and leave no gap
            // where they meet.
            mark = Math.max(mark, bar(ay, 0.0022f, px) * (ax < 0.34f ? 1f : 0f)); // centre hairs
            mark = Math.max(mark, bar(ax, 0.0022f, px) * (ay < 0.34f ? 1f : 0f));
            // the mil-dot ladder, four dots out along each hair
            for (int i = 1; i <= 4; i++) {
                // Dots sit at 0.064, 0.128, 0.192 and 0.256, all inside the 0.32 start of the
                // posts.
                float off = i * 0.064f;
                mark = Math.max(mark, disc(ax - off, ay, 0.0075f, px));
                mark = Math.max(mark, disc(ax, ay - off, 0.0075f, px));
            }
            float dot = disc(x, y, 0.006f, px); // aiming point
            if (dot > 0) {
                return mix(rgba(0, 0, 0, Math.round(255 * Math.max(shade, mark))), rgba(255, 40, 30, 255), dot);
            }
            return rgba(0, 0, 0, Math.round(255 * Math.max(shade, mark * 0.92f)));
        });
    }

    /** Prism: a lit chevron over a black post with narrowing stadia, side hairs and a black rim. */
    private static NativeImage prism() {
        return paint(SIZE, (x, y) -> {
            float r = Mth.sqrt(x * x + y * y);
            float px = 2f / SIZE;
            if (r > 1f) {
                return rgba(0, 0, 0, 0);
            }
            float shade = rim(r, 0.70f, 1f, px) * 0.85f;
            // the chevron: two arms from the centre point
            float chevron = 0f;
            for (int s = -1; s <= 1; s += 2) {
                // Arms run from the apex at the centre to (±0.055, 0.075). Because positive y is
                // drawn downward, this makes an upward-pointing chevron.
                chevron = Math.max(chevron, segment(x, y, 0, 0, s * 0.055f, 0.075f, 0.0085f, px));
            }
            // bracket: a post below the chevron with stadia narrowing along it
            float bracket = segment(x, y, 0, 0.11f, 0, 0.52f, 0.0028f, px);
            float[] marks = {0.17f, 0.24f, 0.31f, 0.38f, 0.45f};
            for (int i = 0; i < marks.length; i++) {
                // The stadia half-widths shrink down the post: 0.085, 0.073, 0.061, 0.049, 0.037.
                float w = 0.085f - i * 0.012f;
                bracket = Math.max(bracket, segment(x, y, -w, marks[i], w, marks[i], 0.0024f, px));
            }
            bracket = Math.max(bracket, Math.abs(x) > 0.16f ? bar(Math.abs(y), 0.0026f, px) : 0f);
            int shadeA = Math.round(255 * Math.max(shade, bracket * 0.9f));
            if (chevron > 0) {
                return mix(rgba(0, 0, 0, shadeA), rgba(255, 70, 40, 255), chevron);
            }
            // a faint red halo around the chevron where the lens is otherwise clear
            float halo = Math.max(0, 1f - (float) Math.hypot(x, y - 0.04f) / 0.12f);
            // The halo is only applied where the lens is nearly clear, so it never lightens the
            // black marks.
            if (halo > 0 && shadeA < 40) {
                return rgba(255, 60, 30, Math.max(shadeA, Math.round(30 * halo * halo)));
            }
            return rgba(0, 0, 0, shadeA);
        });
    }

    /** Red dot: a bright core with a soft red glow around it. */
    private static NativeImage dot() {
        return paint(SMALL, (x, y) -> {
            float r = Mth.sqrt(x * x + y * y);
            // The core is solid out to r = 0.30 and fades to nothing at 0.42.
            float core = Mth.clamp((0.42f - r) / 0.12f, 0, 1);
            float glow = Mth.clamp(1f - r, 0, 1);
            float a = Math.max(core, glow * glow * 0.55f);
            return rgba(255, 50 + Math.round(120 * core), 40 + Math.round(90 * core), Math.round(255 * a));
        });
    }

    /** Holosight: a thick ring with four cardinal ticks and a centre dot, softly glowing. */
    private static NativeImage holo() {
        return paint(SMALL, (x, y) -> {
            float r = Mth.sqrt(x * x + y * y);
            float px = 2f / SMALL;
            float ring = band(r, 0.78f, 0.045f, px);
            float ticks = 0f;
            // The ticks run from 0.82 to 0.97 on each axis, just outside the ring at 0.78.
            for (float[] d : new float[][]{{0,1},{0,-1},{1,0},{-1,0}}) {
                ticks = Math.max(ticks, segment(x, y, d[0] * 0.82f, d[1] * 0.82f,
                        d[0] * 0.97f, d[1] * 0.97f, 0.04f, px));
            }
            float dot = disc(x, y, 0.06f, px);
            float lit = Math.max(ring, Math.max(ticks, dot));
            float glow = 0.25f * band(r, 0.78f, 0.14f, px);
            glow = Math.max(glow, 0.3f * disc(x, y, 0.16f, px));
            return rgba(255, 60 + Math.round(120 * lit), 40 + Math.round(80 * lit), Math.round(255 * Math.max(lit, glow)));
        });
    }

    private static NativeImage paint(int size, Shader shader) {
        var image = new NativeImage(NativeImage.Format.RGBA, size, size, false);
        for (int py = 0; py < size; py++) {
            for (int px = 0; px < size; px++) {
                // Samples are taken at pixel centres. For SMALL, pixel 0 maps to -1 + 1/256 ≈
                // -0.996.
                float x = (px + 0.5f) / size * 2f - 1f;
                float y = (py + 0.5f) / size * 2f - 1f;
                image.setPixelRGBA(px, py, shader.at(x, y));
            }
        }
        return image;
    }

    @FunctionalInterface
    private interface Shader {
        int at(float x, float y);
    }

    // antialiased distance primitives: each returns coverage in 0..1, px being one pixel in shader units
    private static float rim(float r, float inner, float outer, float px) {
        float t = Mth.clamp((r - inner) / (outer - inner), 0, 1);
        return Math.max(t * t * (3 - 2 * t), Mth.clamp((r - outer) / px + 0.5f, 0, 1));
    }

    private static float bar(float distance, float half, float px) {
        // Linear coverage across a one-pixel edge: 1 inside half - px/2, 0 beyond half + px/2, and
        // 0.5 exactly at half.
        return Mth.clamp((half - distance) / px + 0.5f, 0, 1);
    }

    private static float band(float r, float radius, float half, float px) {
        return bar(Math.abs(r - radius), half, px);
    }

    private static float disc(float x, float y, float radius, float px) {
        return bar(Mth.sqrt(x * x + y * y), radius, px);
    }

    private static float segment(float x, float y, float ax, float ay, float bx, float by, float half, float px) {
        float dx = bx - ax, dy = by - ay;
        // A zero-length segment takes t = 0 and so acts as a disc at (ax, ay), avoiding a division
        // by zero.
        float t = dx * dx + dy * dy == 0 ? 0
                : Mth.clamp(((x - ax) * dx + (y - ay) * dy) / (dx * dx + dy * dy), 0, 1);
        float ddx = x - (ax + t * dx), ddy = y - (ay + t * dy);
        return bar(Mth.sqrt(ddx * ddx + ddy * ddy), half, px);
    }

    private static int rgba(int r, int g, int b, int a) {
        // Packed as 0xAABBGGRR. Each channel is clamped first so an out-of-range value cannot
        // spill into its neighbour.
        return Mth.clamp(a, 0, 255) << 24 | Mth.clamp(b, 0, 255) << 16
                | Mth.clamp(g, 0, 255) << 8 | Mth.clamp(r, 0, 255);
    }

    /** Lerp two 0xAABBGGRR pixels channel-wise. */
    private static int mix(int under, int over, float t) {
        int r = Math.round(Mth.lerp(t, under & 0xFF, over & 0xFF));
        int g = Math.round(Mth.lerp(t, under >> 8 & 0xFF, over >> 8 & 0xFF));
        int b = Math.round(Mth.lerp(t, under >> 16 & 0xFF, over >> 16 & 0xFF));
        // The unsigned shift keeps alpha from sign-extending; the other channels are masked to
        // 0..255.
        int a = Math.round(Mth.lerp(t, under >>> 24, over >>> 24));
        return rgba(r, g, b, a);
    }
}
