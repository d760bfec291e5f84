/*
 * Renders a target carrier entity as a trolley, a connecting rod, a clip and the paper sheet, all
 * stacked along the local Y axis after turning the frame to face opposite the carrier's direction.
 * The sign of rail() decides the layout. When it is positive the trolley sits above the sheet and
 * the clip holds the sheet's top edge. Otherwise the trolley sits at or below and is flipped, and
 * the clip holds the bottom edge. Each fixed part comes from a named block mesh drawn at one
 * hundredth scale.
 */
package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zenlara.weapons.client.mesh.Mesh;
import dev.zenlara.weapons.client.mesh.MeshRenderer;
import dev.zenlara.weapons.client.mesh.Meshes;
import dev.zenlara.weapons.range.PaperFace;
import dev.zenlara.weapons.range.PaperTargetItem;
import dev.zenlara.weapons.range.TargetCarrier;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Draws a paper target on its trolley, with the rod and clip that hold the sheet.
 */
public class CarrierRenderer extends EntityRenderer<TargetCarrier> {
	public CarrierRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	@Override
	public void render(TargetCarrier carrier, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {
		pose.pushPose();
		// Turns the whole carrier so its local frame faces the reverse of way(); everything below
		// is placed in that frame.
		pose.mulPose(Axis.YP.rotationDegrees(-carrier.way().getOpposite().toYRot()));
		final float gantry = (float) TargetCarrier.HALF;
		final float drop = gantry + carrier.rail();
		final boolean motor = carrier.rail() > 0.0f;
		ItemStack sheet = carrier.paper();
		// A stack that is not a PaperTargetItem, such as an empty one, falls back to the
		// silhouette height, so the clip and rod still have an edge to meet.
		float height = sheet.getItem() instanceof PaperTargetItem target ? target.face.height : PaperFace.SILHOUETTE.height;
		// The clip sits 0.012 beyond the sheet edge nearest the trolley. For a sheet 1.0 high it
		// sits at gantry + 0.512 above, or gantry - 0.512 below.
		final float contact = motor ? gantry + height / 2 + 0.012f : gantry - height / 2 - 0.012f;
		pose.pushPose();
		pose.translate(0, drop, 0);
		// A trolley below the sheet is turned upside down so it faces the sheet.
		if (!motor) {
			pose.mulPose(Axis.ZP.rotationDegrees(180.0f));
		}
		piece("target_trolley", pose, buffers, light);
		pose.popPose();
		// The rod starts 0.15 from the trolley, on the side toward the sheet.
		float riser = motor ? drop - 0.15f : drop + 0.15f;
		float length = Math.abs(riser - contact);
		// Skips the rod when the gap is 0.01 or less rather than drawing a sliver.
		if (length > 0.01f) {
			pose.pushPose();
			// The rod mesh is stretched along Y from the lower of its two ends, so its Y scale
			// equals the gap length.
			pose.translate(0, Math.min(riser, contact), 0);
			pose.scale(1.0f, length, 1.0f);
			piece("target_rod", pose, buffers, light);
			pose.popPose();
		}
		pose.pushPose();
		pose.translate(0, contact, 0);
		if (!motor) {
			pose.mulPose(Axis.ZP.rotationDegrees(180.0f));
		}
		piece("target_clip", pose, buffers, light);
		pose.popPose();
		// The sheet is drawn at the gantry height without the flip, still inside the carrier's
		// rotation.
		pose.translate(0, gantry, 0);
		PaperRenderer.draw(sheet, pose, buffers, light);
		pose.popPose();
		// Called after the outer pop, so the base renderer's extras, such as a name tag, use the
		// unrotated frame.
		super.render(carrier, yaw, partial, pose, buffers, light);
	}

	/**
	 * Draws a named block mesh at one hundredth scale, and silently draws nothing if the mesh is
	 * not loaded.
	 */
	private static void piece(String name, PoseStack pose, MultiBufferSource buffers, int light) {
		Mesh mesh = Meshes.get(Meshes.id("block", name));
		if (mesh == null) {
			return;
		}
		pose.pushPose();
		pose.scale(0.01f, 0.01f, 0.01f);
		MeshRenderer.draw(mesh, null, pose, buffers, light, OverlayTexture.NO_OVERLAY, null);
		pose.popPose();
	}

	@Override
	public ResourceLocation getTextureLocation(TargetCarrier carrier) {
		// The sheet is drawn as its own geometry above; this only satisfies the renderer contract.
		return PaperRenderer.print(PaperFace.SILHOUETTE);
	}
}
