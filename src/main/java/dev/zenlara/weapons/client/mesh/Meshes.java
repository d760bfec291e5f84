package dev.zenlara.weapons.client.mesh;

import dev.zenlara.weapons.ArsenalOfWeapons;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

import org.jetbrains.annotations.Nullable;

/**
 * Loads {@code .gmesh} assets (and registers the mesh textures they reference) lazily by resource id. Results,
 * failures included, are cached until the next resource reload; a missing or unreadable mesh is logged and yields
 * {@code null}.
 */
public final class Meshes implements ResourceManagerReloadListener {

	public static final Meshes INSTANCE = new Meshes();

	/**
	 * Failures are stored as empty Optionals, because computeIfAbsent stores no null result; a
	 * missing mesh is then logged once per reload rather than on every lookup.
	 */
	private final Map<ResourceLocation, Optional<Mesh>> loaded = new HashMap<>();

	private Meshes() {}

	@Override
	public void onResourceManagerReload(ResourceManager manager) {
		// Drops every mesh; poses built for the old meshes no longer match the new ones.
		loaded.clear();
	}

	/** {@code meshes/<kind>/<name>.gmesh} in the mod's namespace. */
	public static ResourceLocation id(String kind, String name) {
		return ArsenalOfWeapons.id("meshes/" + kind + "/" + name + ".gmesh");
	}

	@Nullable
	public static Mesh get(ResourceLocation id) {
		return INSTANCE.loaded.computeIfAbsent(id, Meshes::load).orElse(null);
	}

	private static Optional<Mesh> load(ResourceLocation id) {
		Optional<Resource> resource = Minecraft.getInstance().getResourceManager().getResource(id);
		if (resource.isEmpty()) {
			ArsenalOfWeapons.LOG.error("Missing mesh {} (run: python tools/build.py models)", id);
			return Optional.empty();
		}
		// The stream is closed here, since Mesh.read leaves it open.
		try (InputStream in = resource.get().open()) {
			Mesh mesh = Mesh.read(in);
			// Register each material's texture as a MeshTexture unless one already is.
			TextureManager textures = Minecraft.getInstance().getTextureManager();
			for (Mesh.Material material : mesh.materials)
				if (!(textures.getTexture(material.texture(), null) instanceof MeshTexture))
					textures.register(material.texture(), new MeshTexture(material.texture()));
			return Optional.of(mesh);
		} catch (Exception e) {
			ArsenalOfWeapons.LOG.error("Could not read mesh {}", id, e);
			return Optional.empty();
		}
	}
}
