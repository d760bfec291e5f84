package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

final class GunHands {
	/** Scale of the drawn arm. */
	private static final float SIZE = 0.42f;

	/** Set while a hand is being drawn here. */
	static boolean drawing;

	/**
	 * Draw one arm at {@code hand}, turned to point opposite {@code muzzle} and scaled down.
	 *
	 * <p>The vanilla arm model is offset from its pivot, so it is first shifted back by
	 * {@code -0.375}, then tilted slightly about the shoulder point before drawing.
	 */
	static void draw(PoseStack pose, MultiBufferSource buffers, int light, AbstractClientPlayer player,
					 boolean right, Vector3f hand, Vector3f muzzle) {
		// Draws nothing if the player's renderer is not a PlayerRenderer.
		if (!(Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player)
				instanceof PlayerRenderer renderer)) return;

		// The basis needs muzzle to be non-zero and not vertical, or the cross product is zero and
		// normalising fails.
		Vector3f out = new Vector3f(muzzle).negate().normalize();
		Vector3f sideways = new Vector3f(0, 1, 0).cross(out).normalize();
		Vector3f up = new Vector3f(sideways).cross(out);
		float joint = right ? -0.375f : 0.375f, wrist = right ? -0.3125f : 0.3125f;
		pose.pushPose();
		pose.translate(hand.x, hand.y, hand.z);
		// Columns sideways, out, up form a right-handed orthonormal basis. The arm's local Y then
		// points along out.
		pose.mulPose(new Quaternionf().setFromNormalized(new Matrix3f(sideways, out, up)));
		pose.scale(SIZE, SIZE, SIZE);
		pose.translate(-joint, -0.75f, 0);
		// Translate, rotate and translate back tilts the arm about the point (wrist, 0.125) rather
		// than about the origin.
		pose.translate(wrist, 0.125f, 0);
		pose.mulPose(Axis.ZP.rotation(right ? -0.1f : 0.1f));
		pose.translate(-wrist, -0.125f, 0);

		drawing = true;
		// The finally block clears drawing even if rendering throws, so it never stays set.
		try {
			if (right) renderer.renderRightHand(pose, buffers, light, player);
			else renderer.renderLeftHand(pose, buffers, light, player);
		} finally {
			drawing = false;
		}
		pose.popPose();
	}

	private GunHands() {
	}
}
