package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.zenlara.weapons.client.mesh.Mesh;
import dev.zenlara.weapons.client.mesh.MeshPose;
import dev.zenlara.weapons.client.mesh.MeshRenderer;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Draws one mesh as an inventory icon: turned to a fixed view and scaled to
 * fill the square.
 *
 * <p>A point named {@code icon} in the mesh's rig gives the view angles, in
 * degrees; without it a default three-quarter view is used.</p>
 */
final class Icons {

    /** View angles used when the mesh has no icon point. */
    private static final Vector3f DEFAULT_VIEW = new Vector3f(90f, 4f, -28f);

    /** How much of the square the silhouette gets: a breath of margin. */
    private static final float FILL = 0.94f;

    /** Each mesh's fit, worked out once — it depends on what is shown, so on the pose. */
    private static final Map<Mesh, Map<Long, float[]>> FITS = new IdentityHashMap<>();

    /**
     * @param also extra drawing done inside the icon's transform, such as
     *             fitted attachments
     */
    static void draw(Mesh mesh, MeshPose pose, PoseStack stack, MultiBufferSource buffers,
            int light, int overlay, @Nullable Consumer<PoseStack> also) {
        // The point's x turns about Y, y about X and z about Z, all in degrees.
        var view = mesh.hasPoint("icon") ? mesh.point("icon") : DEFAULT_VIEW;

        // A non-zero roll is pushed to at least 42 degrees either way.
        float roll = view.z != 0f && Math.abs(view.z) < 42f
                ? Math.signum(view.z) * 42f : view.z;
        // Because the calls are chained, vertices are turned about Y first, then X, then Z.
        var turn = new Quaternionf()
                .rotateZ(roll * Mth.DEG_TO_RAD)
                .rotateX(view.y * Mth.DEG_TO_RAD)
                .rotateY(view.x * Mth.DEG_TO_RAD);

        // The fit is cached per set of shown parts.
        var fit = FITS.computeIfAbsent(mesh, m -> new HashMap<>())
                .computeIfAbsent(shown(mesh, pose), key -> fit(mesh, pose, turn));

        stack.pushPose();
        stack.translate(0.5f, 0.5f, 0.5f); // centre of the item's unit cube
        // Read from the bottom up: turn, move the bounds' centre to the origin, scale, then move
        // to the cube's centre.
        stack.scale(fit[0], fit[0], fit[0]);
        stack.translate(-fit[1], -fit[2], -fit[3]);
        stack.mulPose(turn);
        MeshRenderer.draw(mesh, pose, stack, buffers, light, overlay, null);
        if (also != null) also.accept(stack);
        stack.popPose();
    }

    private static long shown(Mesh mesh, MeshPose pose) {
        long shown = 0;
        // Only the first 64 parts fit in the key, so poses that differ only beyond part 63 share
        // one fit.
        for (int i = 0; i < mesh.parts.length && i < 64; i++)
            if (MeshRenderer.shown(mesh, pose, i)) shown |= 1L << i;
        return shown;
    }

    /** {@code {scale, centre x, centre y, centre z}} of the shown parts' bounds, under the turn. */
    private static float[] fit(Mesh mesh, MeshPose pose, Quaternionf turn) {
        float[] lo = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] hi = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        var v = new Vector3f();
        for (int i = 0; i < mesh.parts.length; i++) {
            if (!MeshRenderer.shown(mesh, pose, i)) continue;
            for (var group : mesh.parts[i].groups) {
                var p = group.position;
                for (int j = 0; j < p.length; j += 3) {
                    turn.transform(v.set(p[j], p[j + 1], p[j + 2]));
                    lo[0] = Math.min(lo[0], v.x); lo[1] = Math.min(lo[1], v.y); lo[2] = Math.min(lo[2], v.z);
                    hi[0] = Math.max(hi[0], v.x); hi[1] = Math.max(hi[1], v.y); hi[2] = Math.max(hi[2], v.z);
                }
            }
        }
        // With no shown vertices, lo stays at MAX_VALUE and is above hi.
        if (lo[0] > hi[0]) return new float[]{0.01f, 0, 0, 0}; // nothing to show
        // Depth takes no space on screen; width and height do, and whichever
        // is larger sets the scale.
        float span = Math.max(hi[0] - lo[0], hi[1] - lo[1]);
        // The 0.001 floor keeps a single point from dividing by zero.
        return new float[]{FILL / Math.max(span, 0.001f),
                (lo[0] + hi[0]) / 2, (lo[1] + hi[1]) / 2, (lo[2] + hi[2]) / 2};
    }

    private Icons() {}
}
