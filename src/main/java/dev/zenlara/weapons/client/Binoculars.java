/*
 * Client-side event handlers that put the local player behind binoculars whenever they are using
 * the laser designator in first-person view. Every handler asks looking() afresh, so the effects
 * start and stop with the item use and no state is kept between calls. While looking, the field of
 * view and mouse turn are scaled by ZOOM, the hand and vanilla crosshair are hidden, and attack
 * clicks become mark requests to the server. The render method draws a black mask with two lens
 * openings, a red reticle and a text read-out of the aimed block and the tuned frequency.
 */
package dev.zenlara.weapons.client;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.missile.TargetingItem;
import dev.zenlara.weapons.net.Net;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * While you're using the laser designator, you're looking through binoculars: zoomed, with a
 * reading of what the beam is pointed at instead of the crosshair.
 */
public final class Binoculars {

    /** How far in they zoom. */
    static final float ZOOM = 5.0F;

    /**
     * True only with a player present, mid-use of the designator, and a first-person camera, so
     * third-person views get none of these effects.
     */
    static boolean looking() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        return player != null
                && player.isUsingItem()
                && player.getUseItem().is(ModRegistry.LASER_DESIGNATOR.get())
                && mc.options.getCameraType().isFirstPerson();
    }

    static void onFov(ViewportEvent.ComputeFov event) {
        // Only the FOV that comes from the options setting is divided; with 70 degrees configured,
        // the view narrows to 14.
        if (event.usedConfiguredFov() && looking()) {
            event.setFOV(event.getFOV() / ZOOM);
        }
    }

    static void onPlayerTurn(CalculatePlayerTurnEvent event) {
        if (!looking()) {
            return;
        }
        // Slow the mouse turn down with the zoom, worked out on the 0.6x + 0.2 scaled
        // sensitivity and mapped back to the slider value afterwards.
        double turn = (event.getMouseSensitivity() * 0.6 + 0.2) / Math.cbrt(ZOOM);
        // For a slider value of 0.5: the scaled value is 0.5, divided by the cube root of 5 (about
        // 1.71) it gives about 0.29, which maps back to a slider value of about 0.15.
        event.setMouseSensitivity((turn - 0.2) / 0.6);
    }

    static void onRenderHand(RenderHandEvent event) {
        if (looking()) {
            event.setCanceled(true);
        }
    }

    static void onVanillaLayer(RenderGuiLayerEvent.Pre event) {
        if (event.getName().equals(VanillaGuiLayers.CROSSHAIR) && looking()) {
            event.setCanceled(true);
        }
    }

    static void onTick(ClientTickEvent.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        // With a screen open the clicks belong to that screen, so they are left queued.
        if (!looking() || mc.screen != null) {
            return;
        }
        // Swallow every queued attack click while looking through them.
        boolean clicked = false;
        // Draining the whole queue turns several clicks in one tick into a single mark, and none
        // reach vanilla as attacks.
        while (mc.options.keyAttack.consumeClick()) {
            clicked = true;
        }
        if (!clicked) {
            return;
        }
        if (!mc.options.keyShift.isDown()) {
            // Marking needs shift held; a plain click just shows how.
            mc.gui.setOverlayMessage(
                    Component.translatable("gui.arsenal_of_weapons.binoculars.how")
                            .withStyle(ChatFormatting.GRAY),
                    false);
            return;
        }
        // The packet carries no position; the local pick below only feeds the visual tracer.
        PacketDistributor.sendToServer(new Net.Mark());
        mc.getSoundManager().play(
                SimpleSoundInstance.forUI(SoundEvents.NOTE_BLOCK_BIT.value(), 1.6F, 0.6F));
        // Blocks only, since the fluid flag is false, out to the designator's reach.
        HitResult seen = mc.player.pick(TargetingItem.DESIGNATOR_REACH, 1.0F, false);
        if (seen.getType() == HitResult.Type.BLOCK) {
            // Start the tracer a little below and ahead of the eye, so it doesn't sit on the crosshair.
            Vec3 from = mc.player.getEyePosition().add(0.0, -0.15, 0.0)
                    .add(mc.player.getLookAngle().scale(0.4));
            Tracers.add(from, seen.getLocation(), 0.5F, 0xFF2A2A);
        }
    }

    static void render(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (!looking() || mc.options.hideGui) {
            return;
        }
        int width = graphics.guiWidth();
        int height = graphics.guiHeight();
        float cy = height / 2.0F;

        // The sight: black everywhere except two overlapping circular lenses.
        float radius = height * 0.44F;
        // Lens centres sit 1.24 radii apart, less than a diameter, so the circles overlap; at a
        // height of 240 the radius is 105.6 and each centre is about 65 pixels from the middle.
        float apart = radius * 0.62F;
        float left = width / 2.0F - apart;
        float right = width / 2.0F + apart;
        for (int y = 0; y < height; y++) {
            float dy = (y + 0.5F) - cy;
            // Half the width of each lens on this row, from the circle equation; -1 marks a row
            // outside the lenses, which is painted black edge to edge.
            int half = Math.abs(dy) < radius ? (int) Math.sqrt(radius * radius - dy * dy) : -1;
            if (half < 0) {
                graphics.fill(0, y, width, y + 1, 0xFF000000);
            } else {
                graphics.fill(0, y, (int) left - half, y + 1, 0xFF000000);
                graphics.fill((int) right + half, y, width, y + 1, 0xFF000000);
                // The strip between the lenses is only drawn once their chords stop meeting, when
                // half drops below 0.62 radius; at the centre row they overlap and nothing is
                // filled.
                if (left + half < right - half) {
                    graphics.fill((int) (left + half), y, (int) (right - half), y + 1, 0xFF000000);
                }
            }
        }

        // The reticle: a broken horizontal line, a vertical line with ticks below, and a centre dot.
        int cx = width / 2;
        int mid = (int) cy;
        int ink = 0xC8FF3030;
        graphics.fill(cx - 24, mid, cx - 4, mid + 1, ink);
        graphics.fill(cx + 4, mid, cx + 24, mid + 1, ink);
        graphics.fill(cx, mid + 4, cx + 1, mid + 30, ink);
        for (int k = 1; k <= 4; k++) {
            // Ticks sit at 10, 16, 22 and 28 pixels below centre; odd k gives a 5-pixel tick, even
            // k a 7-pixel one.
            graphics.fill(cx - 3 + (k % 2), mid + 4 + 6 * k, cx + 4 - (k % 2), mid + 5 + 6 * k, ink);
        }
        graphics.fill(cx, mid, cx + 1, mid + 1, 0xFFFF3030);

        // Read-out: distance and position of the block under the aim, and the tuned frequency.
        ItemStack held = mc.player.getUseItem();
        Integer frequency = held.get(ModRegistry.FREQUENCY.get());
        // Uses this frame's partial tick so the reading follows the view smoothly between game
        // ticks.
        HitResult seen = mc.player.pick(TargetingItem.DESIGNATOR_REACH, delta.getGameTimeDeltaPartialTick(false), false);
        Component line;
        if (seen instanceof BlockHitResult block && seen.getType() == HitResult.Type.BLOCK) {
            BlockPos spot = block.getBlockPos();
            line = Component.translatable("gui.arsenal_of_weapons.binoculars.reading",
                    Mth.floor(mc.player.getEyePosition().distanceTo(seen.getLocation())),
                    spot.getX(), spot.getY(), spot.getZ());
        } else {
            line = Component.translatable("gui.arsenal_of_weapons.binoculars.nothing");
        }
        // A null frequency means the stack has no such component, shown as untuned in a reddish
        // colour.
        Component tuned = frequency == null
                ? Component.translatable("gui.arsenal_of_weapons.binoculars.untuned")
                : Component.translatable("gui.arsenal_of_weapons.binoculars.tuned", frequency);

        // The three text lines start 62 pixels above centre, 11 pixels apart, above the reticle.
        int y = mid - 62;
        graphics.drawCenteredString(mc.font, line, cx, y, 0xFF7CFF7C);
        graphics.drawCenteredString(mc.font, tuned, cx, y + 11, frequency == null ? 0xFFFF7060 : 0xFFB0FFB0);
        graphics.drawCenteredString(mc.font,
                Component.translatable("gui.arsenal_of_weapons.binoculars.how"),
                cx, y + 22, 0xFF9AA59A);
    }

    private Binoculars() {}
}
