package dev.zenlara.weapons.client.mesh;

import dev.zenlara.weapons.ArsenalOfWeapons;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.joml.Vector3f;

/**
 * A piece of geometry loaded from a {@code .gmesh} file:
 * <ul>
 *   <li><b>parts</b> form the animation hierarchy &mdash; each has a pivot, a parent, and one or more <b>groups</b>
 *       that share a {@linkplain Material material}; per-vertex color and UV travel with the vertices.</li>
 *   <li><b>materials</b> name a texture and whether it is emissive or translucent.</li>
 *   <li><b>points</b> are named positions stored with the mesh.</li>
 * </ul>
 * Parents precede their children in the file, so renderers walk the parts in one forward pass.
 */
public final class Mesh {

	/** A texture referenced by the geometry, plus the render style the mesh asks for. */
	public record Material(String name, ResourceLocation texture, boolean emissive, boolean translucent) {}

	/** Vertices sharing one material; {@code index} points into this group's own arrays. */
	public static final class Group {
		/**
		 * Index into the owning mesh's materials array; the renderer looks it up with no range
		 * check.
		 */
		public final int material;
		public final float[] position; // 3 per vertex
		public final float[] normal;   // 3 per vertex
		/**
		 * One entry per vertex, so color.length is the group's vertex count wherever that count is
		 * needed.
		 */
		public final int[] color;      // 0xAARRGGBB
		public final float[] uv;       // 2 per vertex
		/**
		 * Three entries per triangle; each value is a vertex number within this group, not within
		 * the mesh.
		 */
		public final int[] index;

		Group(int material, int vertices, int indices) {
			this.material = material;
			this.position = new float[vertices * 3];
			this.normal = new float[vertices * 3];
			this.color = new int[vertices];
			this.uv = new float[vertices * 2];
			this.index = new int[indices];
		}
	}

	/** A bone: a pivot, its animation parent, and the groups it owns. */
	public static final class Part {
		public final String name;
		/** Index of the parent part, or {@code -1} for a root. Always less than this part's own index. */
		public final int parent;
		public final float pivotX, pivotY, pivotZ;
		public final Group[] groups;

		Part(String name, int parent, float x, float y, float z, Group[] groups) {
			this.name = name;
			this.parent = parent;
			this.pivotX = x;
			this.pivotY = y;
			this.pivotZ = z;
			this.groups = groups;
		}
	}

	public final Material[] materials;
	public final Part[] parts;
	public final int triangles;
	/** Vertex count of the largest group &mdash; sizes the renderer's scratch arrays. */
	public final int largestGroup;
	/**
	 * Built in part order, so if two parts share a name the later one wins every lookup.
	 */
	private final Map<String, Integer> partIndex = new HashMap<>();
	private final Map<String, Vector3f> locators;

	private Mesh(Material[] materials, Part[] parts, Map<String, Vector3f> locators) {
		this.materials = materials;
		this.parts = parts;
		this.locators = locators;
		int count = 0;
		int largest = 0;
		for (int i = 0; i < parts.length; i++) {
			partIndex.put(parts[i].name, i);
			for (Group group : parts[i].groups) {
				// Integer division: 36 indices give 12 triangles, and a leftover one or two
				// indices are not counted.
				count += group.index.length / 3;
				largest = Math.max(largest, group.color.length);
			}
		}
		this.triangles = count;
		this.largestGroup = largest;
	}

	public boolean hasPoint(String name) {
		return locators.containsKey(name);
	}

	/** A fresh pivot vector for the part; origin if missing. */
	public Vector3f pivot(String part) {
		int i = part(part);
		return i < 0 ? new Vector3f() : new Vector3f(parts[i].pivotX, parts[i].pivotY, parts[i].pivotZ);
	}

	/** The stored point itself (not a copy); a shared origin vector if missing. */
	public Vector3f point(String name) {
		return locators.getOrDefault(name, ORIGIN);
	}

	/**
	 * One instance shared by every lookup of a missing point in every mesh, so writing to a
	 * returned origin changes what all of those lookups return.
	 */
	private static final Vector3f ORIGIN = new Vector3f();

	/** The part's index into this mesh, or -1 if none carries that name. */
	public int part(String name) {
		return partIndex.getOrDefault(name, -1);
	}

	/** Reads a {@code .gmesh} stream; any format mismatch throws {@link IOException}. */
	public static Mesh read(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(stream));
		// readNBytes returns a shorter array at end of stream, so empty or truncated input fails
		// the length check.
		byte[] magic = in.readNBytes(4);
		if (magic.length != 4 || magic[0] != 'G' || magic[1] != 'M' || magic[2] != 'S' || magic[3] != 'H')
			throw new IOException("not a .gmesh file");
		int version = in.readUnsignedByte();
		if (version != 1)
			throw new IOException("unknown .gmesh version " + version);
		in.skipNBytes(24); // header bytes the loader does not use

		// Material, part, group and point counts are unsigned 16-bit, so each is at most 65535.
		Material[] materials = new Material[in.readUnsignedShort()];
		for (int i = 0; i < materials.length; i++) {
			String name = in.readUTF();
			ResourceLocation texture = ResourceLocation.parse(in.readUTF());
			int flags = in.readUnsignedByte();
			materials[i] = new Material(name, texture, (flags & 1) != 0, (flags & 2) != 0);
		}

		Part[] parts = new Part[in.readUnsignedShort()];
		for (int p = 0; p < parts.length; p++) {
			String name = in.readUTF();
			// Signed, so -1 marks a root.
			int parent = in.readShort();
			float x = in.readFloat(), y = in.readFloat(), z = in.readFloat();
			Group[] groups = new Group[in.readUnsignedShort()];
			for (int g = 0; g < groups.length; g++) {
				int material = in.readUnsignedShort();
				int vertices = in.readInt();
				int indices = in.readInt();
				Group group = new Group(material, vertices, indices);
				for (int v = 0; v < vertices; v++) {
					group.position[v * 3] = in.readFloat();
					group.position[v * 3 + 1] = in.readFloat();
					group.position[v * 3 + 2] = in.readFloat();
					// Signed bytes scaled by 127: 127 gives 1.0, -127 gives -1.0, and -128 gives
					// about -1.008.
					group.normal[v * 3] = in.readByte() / 127f;
					group.normal[v * 3 + 1] = in.readByte() / 127f;
					group.normal[v * 3 + 2] = in.readByte() / 127f;
					int red = in.readUnsignedByte();
					int green = in.readUnsignedByte();
					int blue = in.readUnsignedByte();
					int alpha = in.readUnsignedByte();
					// The file stores red, green, blue, alpha; they are repacked as ARGB, so bytes
					// FF 80 00 C0 become 0xC0FF8000.
					group.color[v] = alpha << 24 | red << 16 | green << 8 | blue;
					group.uv[v * 2] = in.readFloat();
					group.uv[v * 2 + 1] = in.readFloat();
				}
				// The width follows from the vertex count alone and must match the writer: 65535
				// vertices use 2-byte indices, 65536 use 4-byte ones.
				boolean wide = vertices > 0xFFFF; // indices are ints only when shorts cannot address every vertex
				for (int i = 0; i < indices; i++)
					group.index[i] = wide ? in.readInt() : in.readUnsignedShort();
				groups[g] = group;
			}
			parts[p] = new Part(name, parent, x, y, z, groups);
		}

		Map<String, Vector3f> points = new HashMap<>();
		int count = in.readUnsignedShort();
		for (int i = 0; i < count; i++) {
			String name = in.readUTF();
			// Two bytes per point are read and discarded so the following floats stay aligned.
			in.readShort();
			// Java evaluates arguments left to right, so the three floats land in x, y, z order; a
			// repeated name keeps the last position.
			points.put(name, new Vector3f(in.readFloat(), in.readFloat(), in.readFloat()));
		}
		// The stream is left open; whoever passed it in closes it.
		Mesh mesh = new Mesh(materials, parts, points);
		ArsenalOfWeapons.LOG.debug("mesh: {} parts, {} triangles", parts.length, mesh.triangles);
		return mesh;
	}
}
