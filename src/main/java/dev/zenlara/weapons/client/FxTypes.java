package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Method;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Render types and shapes for the large effects (the orbital strike, its aim, the sky in orbit),
 * all as position and colour quads in camera-relative coordinates. Extends RenderType only to
 * reach its state shards; it is never made.
 */
public final class FxTypes extends RenderType {

	/** Light added onto the world, seen from both sides, writing no depth. */
	public static final RenderType GLOW = create("arsenal_of_weapons_fx_glow", DefaultVertexFormat.POSITION_COLOR,
			VertexFormat.Mode.QUADS, 4096, false, true, CompositeState.builder()
					.setShaderState(POSITION_COLOR_SHADER)
					.setTransparencyState(LIGHTNING_TRANSPARENCY)
					.setWriteMaskState(COLOR_WRITE)
					.setCullState(NO_CULL)
					.createCompositeState(false));

	/** The dark sky of orbit and its stars: blended behind the world, left unsorted. */
	public static final RenderType SKY = create("arsenal_of_weapons_fx_sky", DefaultVertexFormat.POSITION_COLOR,
			VertexFormat.Mode.QUADS, 4096, false, false, CompositeState.builder()
					.setShaderState(POSITION_COLOR_SHADER)
					.setTransparencyState(TRANSLUCENT_TRANSPARENCY)
					.setWriteMaskState(COLOR_WRITE)
					.setCullState(NO_CULL)
					.createCompositeState(false));

	/** A darkening wall: blended over the world, writing no depth. */
	public static final RenderType SHADE = create("arsenal_of_weapons_fx_shade", DefaultVertexFormat.POSITION_COLOR,
			VertexFormat.Mode.QUADS, 4096, false, true, CompositeState.builder()
					.setShaderState(POSITION_COLOR_SHADER)
					.setTransparencyState(TRANSLUCENT_TRANSPARENCY)
					.setWriteMaskState(COLOR_WRITE)
					.setCullState(NO_CULL)
					.createCompositeState(false));

	/** Iris's API, reached by reflection; looked up once. */
	private static boolean looked;
	private static Object iris;
	private static Method packInUse;

	/** A colour from its RGB and an alpha of 0 to 1. */
	public static int argb(int rgb, float alpha) {
		return Mth.clamp(Math.round(alpha * 255), 0, 255) << 24 | rgb & 0xFFFFFF;
	}

	/**
	 * An upright tube around (x, z) from y0 to y1, in segments quads: bottom colour at y0, top
	 * colour at y1.
	 */
	public static void tube(VertexConsumer out, float x, float z, float y0, float y1, float radius, int segments, int bottom, int top) {
		for (int i = 0; i < segments; i++) {
			float a0 = i * Mth.TWO_PI / segments, a1 = (i + 1) * Mth.TWO_PI / segments;
			float x0 = x + radius * Mth.cos(a0), z0 = z + radius * Mth.sin(a0);
			float x1 = x + radius * Mth.cos(a1), z1 = z + radius * Mth.sin(a1);
			out.addVertex(x0, y0, z0).setColor(bottom);
			out.addVertex(x1, y0, z1).setColor(bottom);
			out.addVertex(x1, y1, z1).setColor(top);
			out.addVertex(x0, y1, z0).setColor(top);
		}
	}

	/** A flat ring at height y around (x, z), from radius r0 (colour inner) out to r1 (colour outer). */
	public static void ring(VertexConsumer out, float x, float y, float z, float r0, float r1, int segments, int inner, int outer) {
		for (int i = 0; i < segments; i++) {
			float a0 = i * Mth.TWO_PI / segments, a1 = (i + 1) * Mth.TWO_PI / segments;
			float c0 = Mth.cos(a0), s0 = Mth.sin(a0), c1 = Mth.cos(a1), s1 = Mth.sin(a1);
			out.addVertex(x + r0 * c0, y, z + r0 * s0).setColor(inner);
			out.addVertex(x + r0 * c1, y, z + r0 * s1).setColor(inner);
			out.addVertex(x + r1 * c1, y, z + r1 * s1).setColor(outer);
			out.addVertex(x + r1 * c0, y, z + r1 * s0).setColor(outer);
		}
	}

	/**
	 * A soft round glow facing the camera: eight wedges, full colour at the centre fading to
	 * nothing at the rim. Left and up are the camera's own.
	 */
	public static void glow(VertexConsumer out, float x, float y, float z, float size, int color, Vector3f left, Vector3f up) {
		int rim = color & 0xFFFFFF;
		for (int i = 0; i < 8; i++) {
			float a0 = i * Mth.TWO_PI / 8, a1 = (i + 1) * Mth.TWO_PI / 8;
			// Each wedge is a quad whose first two corners meet at the centre.
			out.addVertex(x, y, z).setColor(color);
			out.addVertex(x, y, z).setColor(color);
			edge(out, x, y, z, size, a1, left, up, rim);
			edge(out, x, y, z, size, a0, left, up, rim);
		}
	}

	/** A hard square point facing the camera, as the stars are drawn. */
	public static void spot(VertexConsumer out, float x, float y, float z, float size, int color, Vector3f left, Vector3f up) {
		for (int i = 0; i < 4; i++) edge(out, x, y, z, size, (i + 0.5f) * Mth.TWO_PI / 4, left, up, color);
	}

	private static void edge(VertexConsumer out, float x, float y, float z, float size, float angle, Vector3f left, Vector3f up, int color) {
		float l = size * Mth.cos(angle), u = size * Mth.sin(angle);
		out.addVertex(x + left.x * l + up.x * u, y + left.y * l + up.y * u, z + left.z * l + up.z * u).setColor(color);
	}

	/** Whether a shader pack is in use, which draws its own sky; false without Iris. */
	public static boolean shaderPack() {
		if (!looked) {
			looked = true;
			try {
				Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
				iris = api.getMethod("getInstance").invoke(null);
				packInUse = api.getMethod("isShaderPackInUse");
			} catch (ReflectiveOperationException | LinkageError absent) {
				packInUse = null;
			}
		}
		try {
			return packInUse != null && (boolean) packInUse.invoke(iris);
		} catch (ReflectiveOperationException failed) {
			return false;
		}
	}

	private FxTypes(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean crumbling,
	                boolean sort, Runnable setup, Runnable clear) {
		super(name, format, mode, size, crumbling, sort, setup, clear);
	}
}
