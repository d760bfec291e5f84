/*
 * Renders course gate posts: each post draws its own model turned to its FACING, and the
 * lower-ordering post of a linked pair also draws the beams. Beams are crossed flat quads laid
 * from the post's centre along its facing direction for the distance to the partner, one pair per
 * height in CourseGateBlock.BEAMS. Each beam has a narrow bright core and a wider faint halo. The
 * render bounds cover both posts so the beams are not culled while only the partner is in view.
 */
package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.zenlara.weapons.client.mesh.Mesh;
import dev.zenlara.weapons.client.mesh.MeshRenderer;
import dev.zenlara.weapons.client.mesh.Meshes;
import dev.zenlara.weapons.range.CourseGateBlock;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;

/**
 * The gate posts: draws each post's model and, between a post and its partner, red beams with
 * a faint halo.
 */
public class CourseGateRenderer implements BlockEntityRenderer<CourseGateBlock.Post> {
	/** Where the beams leave the posts. */
	private static final float LENS = 0.079f;

	@Override
	public void render(CourseGateBlock.Post post, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
		BlockPos at = post.getBlockPos();
		BlockPos other = partner(post);
		// A state without FACING is treated as facing south.
		Direction toward = post.getBlockState().hasProperty(CourseGateBlock.FACING)
				? post.getBlockState().getValue(CourseGateBlock.FACING) : Direction.SOUTH;
		pose.pushPose();
		// Moves to the block's horizontal centre before turning, so the model spins about that
		// centre.
		pose.translate(0.5f, 0.0f, 0.5f);
		pose.mulPose(Axis.YP.rotationDegrees(-toward.toYRot()));
		model(pose, buffers, light, overlay);
		pose.popPose();
		if (other == null || at.compareTo(other) > 0) {
			return; // one gate, one set of beams: drawn from the post that orders first
		}
		// Straight-line distance between the two block positions. The beams are laid along the
		// facing direction for this length, so they meet the partner only when it lies that way.
		float span = (float) Math.sqrt(at.distSqr(other));
		VertexConsumer out = buffers.getBuffer(RenderType.debugQuads());
		// The matrix is taken after the model's push and pop, so beam coordinates are block-local
		// and beam() adds the 0.5 centring itself.
		var matrix = pose.last().pose();
		for (double up : CourseGateBlock.BEAMS) {
			// Each beam stops LENS short of both post centres. For a span of 4 it runs from 0.079
			// to 3.921.
			beam(out, matrix, toward, (float) up, LENS, span - LENS, 0.012f, 0xBE); // the beam
			beam(out, matrix, toward, (float) up, LENS, span - LENS, 0.045f, 0x24); // the halo
		}
	}

	@Nullable
	private static BlockPos partner(CourseGateBlock.Post post) {
		return post.getLevel() == null ? null : CourseGateBlock.partner(post.getLevel(), post.getBlockPos());
	}

	/**
	 * Draws one beam as two crossed quads from distance from to distance to along toward, at
	 * height up, with half-width wide.
	 */
	private static void beam(VertexConsumer out, Matrix4f matrix, Direction toward,
			float up, float from, float to, float wide, int alpha) {
		float dx = toward.getStepX(), dz = toward.getStepZ();
		// (sx, sz) is the facing step turned a quarter-turn. Facing east gives dx=1, dz=0, so sx=0
		// and sz=wide, and the flat quad spreads across z.
		float sx = -dz * wide, sz = dx * wide;
		float x0 = 0.5f + dx * from, z0 = 0.5f + dz * from;
		float x1 = 0.5f + dx * to, z1 = 0.5f + dz * to;
		// A horizontal and a vertical quad crossing along the beam's length.
		corner(out, matrix, x0 + sx, up, z0 + sz, alpha);
		corner(out, matrix, x0 - sx, up, z0 - sz, alpha);
		corner(out, matrix, x1 - sx, up, z1 - sz, alpha);
		corner(out, matrix, x1 + sx, up, z1 + sz, alpha);
		corner(out, matrix, x0, up + wide, z0, alpha);
		corner(out, matrix, x0, up - wide, z0, alpha);
		corner(out, matrix, x1, up - wide, z1, alpha);
		corner(out, matrix, x1, up + wide, z1, alpha);
	}

	private static void corner(VertexConsumer out, Matrix4f matrix, float x, float y, float z, int alpha) {
		out.addVertex(matrix, x, y, z).setColor(0xFF, 0x22, 0x16, alpha);
	}

	@Override
	public AABB getRenderBoundingBox(CourseGateBlock.Post post) {
		// The post's own block, stretched 0.6 upward, merged with the partner's block when there
		// is one.
		AABB box = new AABB(post.getBlockPos()).expandTowards(0.0, 0.6, 0.0);
		BlockPos other = partner(post);
		return other == null ? box : box.minmax(new AABB(other));
	}

	/**
	 * Package-visible and static, so other renderers can draw the gate body with a caller-set
	 * pose. The mesh is drawn at one hundredth scale.
	 */
	static void model(PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
		Mesh mesh = Meshes.get(Meshes.id("block", "course_gate"));
		if (mesh == null) {
			return; // an absent body is a quiet body, not a thrown frame
		}
		pose.pushPose();
		pose.scale(0.01f, 0.01f, 0.01f);
		MeshRenderer.draw(mesh, null, pose, buffers, light, overlay, null);
		pose.popPose();
	}
}
