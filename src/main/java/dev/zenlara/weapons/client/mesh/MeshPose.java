package dev.zenlara.weapons.client.mesh;

import net.minecraft.util.Mth;

import org.joml.Quaternionf;

/**
 * Per-part animation state: a rotation (pivoted at the part) and a translation each, plus hidden and bare flags.
 */
public final class MeshPose {

	/**
	 * All arrays are indexed by part number; a null turn or move means none is applied. Each
	 * setter replaces the entry, so rotateX then rotateY on one part keeps only the yaw.
	 */
	final Quaternionf[] turn;
	final float[][] move;
	final boolean[] hidden;
	final boolean[] bare;

	private final Mesh mesh;

	public MeshPose(Mesh mesh) {
		this.mesh = mesh;
		this.turn = new Quaternionf[mesh.parts.length];
		this.move = new float[mesh.parts.length][];
		this.hidden = new boolean[mesh.parts.length];
		this.bare = new boolean[mesh.parts.length];
	}

	/** Pitch, degrees, about the part's pivot. */
	public MeshPose rotateX(String part, float degrees) {
		// Unknown part names are ignored in every setter.
		int i = mesh.part(part);
		if (i >= 0) turn[i] = new Quaternionf().rotateX(degrees * Mth.DEG_TO_RAD);
		return this;
	}

	/** Yaw, degrees, about the part's pivot. */
	public MeshPose rotateY(String part, float degrees) {
		int i = mesh.part(part);
		if (i >= 0) turn[i] = new Quaternionf().rotateY(degrees * Mth.DEG_TO_RAD);
		return this;
	}

	/** Roll, degrees, about the part's pivot. */
	public MeshPose rotateZ(String part, float degrees) {
		int i = mesh.part(part);
		if (i >= 0) turn[i] = new Quaternionf().rotateZ(degrees * Mth.DEG_TO_RAD);
		return this;
	}

	/** Translates the part and its subtree, in model units. */
	public MeshPose shift(String part, float x, float y, float z) {
		int i = mesh.part(part);
		if (i >= 0) move[i] = new float[]{x, y, z};
		return this;
	}

	/** Hides or shows the part and its entire subtree; show-hide is a flag flip, never a rebuild. */
	public MeshPose hide(String part, boolean hide) {
		int i = mesh.part(part);
		if (i >= 0) hidden[i] = hide;
		return this;
	}

	/** Skips drawing this part's own groups; unlike {@link #hide}, its children still draw. */
	public MeshPose bare(String part, boolean bare) {
		int i = mesh.part(part);
		if (i >= 0) this.bare[i] = bare;
		return this;
	}

	/** Whether this pose was built for the given mesh. */
	public boolean of(Mesh mesh) {
		// Identity, not equality: after a resource reload the mesh is a new object, so a pose
		// built earlier answers false.
		return this.mesh == mesh;
	}
}
