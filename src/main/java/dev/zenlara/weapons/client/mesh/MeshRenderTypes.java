package dev.zenlara.weapons.client.mesh;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/**
 * The render types meshes are drawn with. Meshes come as indexed triangles, so these take
 * triangles where vanilla's entity types take quads. Extends RenderType only to reach its state
 * shards; it is never made.
 */
public final class MeshRenderTypes extends RenderType {

	/** One of each per texture, made on first use. */
	private static final Map<ResourceLocation, RenderType> SOLID = new HashMap<>(), TRANSLUCENT = new HashMap<>();

	/**
	 * A see-through window in a sight's glass: position only, written to depth alone, so the mesh
	 * drawn after it is hidden behind the window.
	 */
	public static final RenderType WINDOW = create("arsenal_of_weapons_window", DefaultVertexFormat.POSITION,
			VertexFormat.Mode.TRIANGLES, 256, false, false, CompositeState.builder()
					.setShaderState(POSITION_SHADER)
					.setWriteMaskState(DEPTH_WRITE)
					.setCullState(NO_CULL)
					.createCompositeState(false));

	/** Light cones: position and colour quads added onto what is behind them. */
	public static final RenderType GLOW = create("arsenal_of_weapons_glow", DefaultVertexFormat.POSITION_COLOR,
			VertexFormat.Mode.QUADS, 1024, false, true, CompositeState.builder()
					.setShaderState(POSITION_COLOR_SHADER)
					.setTransparencyState(LIGHTNING_TRANSPARENCY)
					.setWriteMaskState(COLOR_WRITE)
					.setCullState(NO_CULL)
					.createCompositeState(false));

	/** The pool a light casts on the faces it reaches: like GLOW, pulled just in front of them. */
	public static final RenderType LIGHT_POOL = create("arsenal_of_weapons_light_pool", DefaultVertexFormat.POSITION_COLOR,
			VertexFormat.Mode.QUADS, 1024, false, true, CompositeState.builder()
					.setShaderState(POSITION_COLOR_SHADER)
					.setTransparencyState(LIGHTNING_TRANSPARENCY)
					.setWriteMaskState(COLOR_WRITE)
					.setLayeringState(VIEW_OFFSET_Z_LAYERING)
					.createCompositeState(false));

	/** Opaque mesh triangles with lightmap, overlay and normal, as MeshRenderer writes them. */
	public static RenderType solid(ResourceLocation texture) {
		return SOLID.computeIfAbsent(texture, t -> create("arsenal_of_weapons_mesh_solid", DefaultVertexFormat.NEW_ENTITY,
				VertexFormat.Mode.TRIANGLES, 1536, true, false, CompositeState.builder()
						.setShaderState(RENDERTYPE_ENTITY_SOLID_SHADER)
						.setTextureState(new TextureStateShard(t, false, false))
						.setLightmapState(LIGHTMAP)
						.setOverlayState(OVERLAY)
						.createCompositeState(true)));
	}

	/** See-through mesh triangles, blended and sorted, seen from both sides. */
	public static RenderType translucent(ResourceLocation texture) {
		return TRANSLUCENT.computeIfAbsent(texture, t -> create("arsenal_of_weapons_mesh_translucent", DefaultVertexFormat.NEW_ENTITY,
				VertexFormat.Mode.TRIANGLES, 1536, true, true, CompositeState.builder()
						.setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
						.setTextureState(new TextureStateShard(t, false, false))
						.setTransparencyState(TRANSLUCENT_TRANSPARENCY)
						.setCullState(NO_CULL)
						.setLightmapState(LIGHTMAP)
						.setOverlayState(OVERLAY)
						.createCompositeState(true)));
	}

	private MeshRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int size, boolean crumbling,
	                        boolean sort, Runnable setup, Runnable clear) {
		super(name, format, mode, size, crumbling, sort, setup, clear);
	}
}
