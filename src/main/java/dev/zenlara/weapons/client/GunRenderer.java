package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zenlara.weapons.client.mesh.MeshPose;
import dev.zenlara.weapons.client.mesh.MeshRenderer;
import dev.zenlara.weapons.client.mesh.Meshes;
import dev.zenlara.weapons.gun.AttachmentItem;
import dev.zenlara.weapons.gun.GunItem;
import dev.zenlara.weapons.gun.Stats;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws guns and attachments from their meshes. */
public final class GunRenderer extends BlockEntityWithoutLevelRenderer {

    static final float OUTSIDE = 1.6f;

    private static GunRenderer instance;

    /** The entity carrying the gun being drawn, if any. */
    static Entity holder;

    /** Partial tick for this frame. */
    static float partial;

    /**
     * Created on first call and shared after that.
     */
    static GunRenderer get() {
        if (instance == null) {
            instance = new GunRenderer(Minecraft.getInstance());
        }
        return instance;
    }

    private GunRenderer(Minecraft mc) {
        super(mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext display, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {

        // Attachments are only drawn as inventory icons.
        if (stack.getItem() instanceof AttachmentItem a) {
            // Outside the inventory an attachment draws nothing.
            var clip = display == ItemDisplayContext.GUI
                    ? Meshes.get(Meshes.id("attachment", a.attachment.id)) : null;
            if (clip != null)
                Icons.draw(clip, new MeshPose(clip), pose, buffers, light, overlay, null);
            return;
        }
        if (!(stack.getItem() instanceof GunItem item)) return;

        var mesh = Meshes.get(Meshes.id("gun", item.gun.id));
        if (mesh == null) return;

        // Inventory icon: the gun at rest, wearing its fitted attachments.
        if (display == ItemDisplayContext.GUI) {
            var fitted = Stats.of(stack).fitted;
            // 100 is also the value used below for a gun without a holder, which is drawn at rest.
            var rest = GunMotion.frame(mesh, item.gun, GunMotion.Doing.fired(100f, false));
            // The final false means an icon never shows the flash part.
            var iconShot = Fittings.dress(mesh, rest.pose, item.gun, fitted, false);
            // An empty launcher shows no round.
            if (item.gun.launcher() && GunItem.ammo(stack) == 0) iconShot.hide("mag", true);
            Icons.draw(mesh, iconShot, pose, buffers, light, overlay,
                    at -> Fittings.draw(mesh, iconShot, item.gun, fitted, at, buffers, light, overlay));
            return;
        }

        // Anchor on the grip, centred in the unit cube.
        var grip = mesh.point("grip");

        pose.pushPose();
        // These apply to vertices in reverse order. The grip moves to the origin, the model is
        // scaled, turned 180 degrees about Y, then set at the cube's centre. At 0.01, 100 model
        // units span one block.
        pose.translate(0.5f, 0.5f, 0.5f);
        pose.mulPose(Axis.YP.rotationDegrees(180f));
        // Held in third person the model is drawn larger.
        float scale = display == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || display == ItemDisplayContext.THIRD_PERSON_LEFT_HAND ? 0.016f : 0.01f;
        pose.scale(scale, scale, scale);
        pose.translate(-grip.x, -grip.y, -grip.z);

        // Without a holder the gun is drawn at rest.
        float since = holder == null ? 100f : GunView.sinceShot(holder.getId(), partial);
        // A gun that locks open is drawn with its action back once the ammo reaches 0.
        boolean dry = item.gun.locksOpen() && GunItem.ammo(stack) == 0;
        var rest = GunMotion.frame(mesh, item.gun, GunMotion.Doing.fired(since, dry));
        // The stack's stats are read once here; the fitted set and the flash flag both come from
        // them.
        var stats = Stats.of(stack);
        var shot = Fittings.dress(mesh, rest.pose, item.gun, stats.fitted, stats.flash);
        if (item.gun.launcher() && GunItem.ammo(stack) == 0) shot.hide("mag", true);
        MeshRenderer.draw(mesh, shot, pose, buffers, light, overlay, null);
        // Fitted attachments are drawn on top of the gun.
        Fittings.draw(mesh, shot, item.gun, stats.fitted, pose, buffers, light, overlay);
        // Matches the push above. A missed pop would leak this transform into later items.
        pose.popPose();
    }
}
