package dev.zenlara.weapons.client.mesh;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.FastColor;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Renders a {@linkplain Mesh mesh}: part transforms are composed in one forward pass over the hierarchy, and vertices
 * are transformed on the CPU before being handed to the buffers.
 */
public final class MeshRenderer {

	/** Supplies a vertex tint per material. */
	@FunctionalInterface
	public interface Tint {
		int of(Mesh.Material material);
	}

	/** Supplies an offset added to each vertex's v texture coordinate, per material. */
	@FunctionalInterface
	public interface Slide {
		float of(Mesh.Material material);
	}

	/**
	 * When nonzero, every group draws in the translucent pass at full light, tinted with this color.
	 */
	public static int ghost;

	public static void draw(Mesh mesh, @Nullable MeshPose pose, PoseStack stack, MultiBufferSource buffers, int light,
	                        int overlay, @Nullable Tint tint) {
		draw(mesh, pose, stack, buffers, light, overlay, tint, null);
	}

	/**
	 * Static and shared by every draw, so draws must run one at a time; the arrays only ever grow.
	 */
	private static float[] positions = new float[0];
	private static float[] normals = new float[0];
	private static final Vector3f scratch = new Vector3f();

	/** Part transforms: each is parent-composed, shifted, and pose-rotated about the part's pivot. */
	public static Matrix4f[] place(Mesh mesh, @Nullable MeshPose pose, Matrix4f base) {
		// Mirrors the matrix half of draw without normals; a change to transform order in one
		// belongs in the other too.
		Matrix4f[] place = new Matrix4f[mesh.parts.length];
		for (int i = 0; i < place.length; i++) {
			Mesh.Part part = mesh.parts[i];
			Matrix4f m = new Matrix4f(part.parent < 0 ? base : place[part.parent]); // forward order: parent already placed
			// The shift goes in before the pivot rotation, so it moves the part in its parent's
			// frame and is not turned by the part's own rotation.
			if (pose != null && pose.move[i] != null) m.translate(pose.move[i][0], pose.move[i][1], pose.move[i][2]);
			if (pose != null && pose.turn[i] != null)
				m.translate(part.pivotX, part.pivotY, part.pivotZ).rotate(pose.turn[i]).translate(-part.pivotX, -part.pivotY, -part.pivotZ);
			place[i] = m;
		}
		return place;
	}

	/** Whether neither the part nor any ancestor is hidden by the pose. */
	public static boolean shown(Mesh mesh, @Nullable MeshPose pose, int index) {
		// Climbs to the root, where parent is -1. With a null pose it still walks the chain but
		// always answers true.
		for (int i = index; i >= 0; i = mesh.parts[i].parent)
			if (pose != null && pose.hidden[i]) return false;
		return true;
	}

	public static void draw(Mesh mesh, @Nullable MeshPose pose, PoseStack stack, MultiBufferSource buffers, int light,
	                        int overlay, @Nullable Tint tint, @Nullable Slide slide) {
		int count = mesh.parts.length;
		Matrix4f[] place = new Matrix4f[count]; // part space -> stack space, animation included
		Matrix3f[] face = new Matrix3f[count];
		boolean[] hidden = new boolean[count];
		for (int i = 0; i < count; i++) {
			Mesh.Part part = mesh.parts[i];
			// Parents always precede their children in the file, so one forward pass composes the hierarchy.
			Matrix4f m = new Matrix4f(part.parent < 0 ? stack.last().pose() : place[part.parent]);
			Matrix3f n = new Matrix3f(part.parent < 0 ? stack.last().normal() : face[part.parent]);
			if (pose != null && pose.move[i] != null) m.translate(pose.move[i][0], pose.move[i][1], pose.move[i][2]);
			if (pose != null && pose.turn[i] != null) {
				// rotate about the part's pivot
				m.translate(part.pivotX, part.pivotY, part.pivotZ).rotate(pose.turn[i]).translate(-part.pivotX, -part.pivotY, -part.pivotZ);
				// Normals take only the rotation; translation does not change a direction.
				n.rotate(pose.turn[i]);
			}
			place[i] = m;
			face[i] = n;
			// Hiding cascades: a child of a hidden part hides too.
			hidden[i] = pose != null && pose.hidden[i] || part.parent >= 0 && hidden[part.parent];
		}

		// Scratch arrays are sized to the largest group because the pair is reused across groups.
		if (positions.length < mesh.largestGroup * 3) {
			// Capacity is kept for later, smaller meshes.
			positions = new float[mesh.largestGroup * 3];
			normals = new float[mesh.largestGroup * 3];
		}
		// Solids first, then translucents.
		for (int pass = 0; pass < 2; pass++)
			for (int i = 0; i < count; i++) {
				// Bare skips only this part's groups; its children are tested by their own hidden
				// flag.
				if (hidden[i] || pose != null && pose.bare[i]) continue;
				for (Mesh.Group group : mesh.parts[i].groups) {
					Mesh.Material material = mesh.materials[group.material];
					if (ghost != 0) {
						// In ghost mode everything goes to the translucent pass at full light, colored by ghost.
						if (pass == 1)
							emit(group, material, place[i], face[i], buffers.getBuffer(MeshRenderTypes.translucent(material.texture())),
									LightTexture.FULL_BRIGHT, overlay, ghost, 0);
					} else if (material.translucent() == (pass == 1)) {
						var out = buffers.getBuffer(pass == 1 ? MeshRenderTypes.translucent(material.texture())
								: MeshRenderTypes.solid(material.texture()));
						// ~0, opaque white, means no tint, and emit skips the multiply when it
						// sees it.
						emit(group, material, place[i], face[i], out, light, overlay,
								tint == null ? ~0 : tint.of(material), slide == null ? 0f : slide.of(material));
					}
				}
			}
	}

	private static void emit(Mesh.Group group, Mesh.Material material, Matrix4f place, Matrix3f face, VertexConsumer out,
	                         int light, int overlay, int tint, float slide) {
		int vertices = group.color.length;
		float[] p = group.position;
		float[] n = group.normal;
		boolean glow = material.emissive();
		// Each vertex is transformed once here; the index loop below reuses the results, so shared
		// vertices are not transformed again.
		for (int v = 0, k = 0; v < vertices; v++, k += 3) {
			place.transformPosition(p[k], p[k + 1], p[k + 2], scratch);
			positions[k] = scratch.x;
			positions[k + 1] = scratch.y;
			positions[k + 2] = scratch.z;
			if (glow) {
				// Emissive vertices face straight up and draw at full light.
				normals[k] = 0;
				normals[k + 1] = 1;
				normals[k + 2] = 0;
			} else {
				face.transform(n[k], n[k + 1], n[k + 2], scratch);
				normals[k] = scratch.x;
				normals[k + 1] = scratch.y;
				normals[k + 2] = scratch.z;
			}
		}
		// FULL_BRIGHT packs block and sky light both at 15.
		if (glow) light = LightTexture.FULL_BRIGHT;
		int[] color = group.color;
		float[] uv = group.uv;
		for (int index : group.index) {
			int k = index * 3;
			// Ghost mode moves the base color 75% toward opaque white, so 0xFF000000 becomes about
			// 0xFFBFBFBF.
			int base = ghost != 0 ? FastColor.ARGB32.lerp(0.75f, color[index], ~0) : color[index];
			int c = tint == ~0 ? base : FastColor.ARGB32.multiply(base, tint);
			out.addVertex(positions[k], positions[k + 1], positions[k + 2], c,
					uv[index * 2], uv[index * 2 + 1] + slide, overlay, light, normals[k], normals[k + 1], normals[k + 2]);
		}
	}

	private MeshRenderer() {}
}
