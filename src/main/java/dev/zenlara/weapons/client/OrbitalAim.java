/*
 * Aims the orbital strike from the client. Each client tick, onTick clears the shared spot field
 * and, while an uplink is held, the orbital camera is off and the feature is enabled, sets it to
 * where the look ray, cut at OrbitalStrike.REACH, meets a block outline or source fluid. The call,
 * render and hud methods only read spot: call sends it to the server, render draws the pulsing
 * marker around it in the world, and hud writes the target or the reason there is none under the
 * crosshair.
 */
package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.zenlara.weapons.core.Config;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.missile.OrbitalStrike;
import dev.zenlara.weapons.net.Net;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The Orbital Uplink's aiming side: traces the spot the player is looking at, sends the strike call to the server,
 * and draws the target marker in the world and the aiming text on the HUD.
 */
public final class OrbitalAim {

    /** Where the marker is grounded this frame; null while no uplink is held or the look ray found no ground. */
    @Nullable
    static Vec3 spot;

    private OrbitalAim() {}

    /**
     * True if the uplink is in either the main hand or the off hand; a null player counts as not
     * holding.
     */
    static boolean holding(@Nullable LocalPlayer player) {
        return player != null && (player.getMainHandItem().is(ModRegistry.ORBITAL_UPLINK.get())
                || player.getOffhandItem().is(ModRegistry.ORBITAL_UPLINK.get()));
    }

    static void onTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Cleared first so the marker and the HUD target drop out on the very tick any condition
        // below stops holding.
        spot = null;
        if (!holding(mc.player) || mc.level == null || OrbitalCamera.active() || !Config.orbitalEnabled()) return;
        Vec3 eye = mc.player.getEyePosition();
        // The strike's reach, the same as passed to the hud.none text.
        Vec3 end = eye.add(mc.player.getLookAngle().scale(OrbitalStrike.REACH));
        BlockHitResult hit = mc.level.clip(new ClipContext(
                eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.SOURCE_ONLY, mc.player));
        // A miss leaves spot null, which makes call refuse and hud show the no-target text.
        if (hit.getType() != HitResult.Type.MISS) spot = hit.getLocation();
    }

    /** Asks the server for a strike at the aimed spot, or tells the player why it can't. */
    public static void call() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        if (!Config.orbitalEnabled()) {
            mc.player.displayClientMessage(Component.translatable("orbital.arsenal_of_weapons.disabled")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        if (spot == null) {
            mc.player.displayClientMessage(Component.translatable("orbital.arsenal_of_weapons.no_target")
                    .withStyle(ChatFormatting.RED), true);
            return;
        }
        // Sends the spot from the last tick's trace.
        PacketDistributor.sendToServer(new Net.CallStrike(spot));
    }

    private static int radius() {
        return Config.orbitalRadius();
    }

    static void render(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || spot == null) return;
        Minecraft mc = Minecraft.getInstance();
        Vec3 camera = event.getCamera().getPosition();
        // The marker is placed by its offset from the camera, so a spot 3 blocks east of the
        // camera gets x = 3.
        float x = (float) (spot.x - camera.x), y = (float) (spot.y - camera.y), z = (float) (spot.z - camera.z);
        float time = mc.level.getGameTime() + event.getPartialTick().getGameTimeDeltaPartialTick(false);
        // The pulse swings between 0.2 and 1.0 with a period of about 21 ticks (2π / 0.3), scaling
        // the wall's and beam's alpha.
        float pulse = 0.6f + 0.4f * Mth.sin(time * 0.3f);
        int r = radius();

        MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
        // Pulsing translucent wall around the strike radius.
        VertexConsumer shade = buffers.getBuffer(FxTypes.SHADE);
        int shadeColor = FxTypes.argb(0xFF2A1E, 0.35f * pulse), shadeEdge = FxTypes.argb(0xFF2A1E, 0f);
        FxTypes.tube(shade, x, z, y - 1f, y + 4f, r, 160, shadeColor, shadeEdge);
        // Drawing the shade batch now, before the glow buffer is requested, puts the translucent
        // wall down before the glow layers.
        buffers.endBatch(FxTypes.SHADE);

        VertexConsumer glow = buffers.getBuffer(FxTypes.GLOW);
        // Glowing band on the ground at the strike radius.
        int hot = FxTypes.argb(0xFF3020, 0.9f), hotFade = FxTypes.argb(0xFF3020, 0f);
        FxTypes.tube(glow, x, z, y + 0.1f, y + 0.5f, r, 160, hot, hotFade);
        // Thin beam rising from the spot, fading upward.
        int loom = FxTypes.argb(0xFF2010, 0.9f * pulse), loomFade = FxTypes.argb(0xFF2010, 0f);
        // A 0.18-wide, 8-sided tube, 260 blocks tall, forms the beam.
        FxTypes.tube(glow, x, z, y, y + 260f, 0.18f, 8, loom, loomFade);
        // Small glowing disc where the beam meets the ground.
        FxTypes.ring(glow, x, y + 0.05f, z, 0f, 1.6f, 24, FxTypes.argb(0xFF4030, 0.9f), FxTypes.argb(0xFF4030, 0f));
        buffers.endBatch(FxTypes.GLOW);
    }

    static void hud(GuiGraphics graphics, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (!holding(mc.player) || OrbitalCamera.active() || mc.options.hideGui) return;
        int cx = graphics.guiWidth() / 2;
        // The text sits 14 pixels below the screen centre; the second line goes 11 pixels lower.
        int y = graphics.guiHeight() / 2 + 14;
        if (!Config.orbitalEnabled()) {
            graphics.drawCenteredString(mc.font,
                    Component.translatable("orbital.arsenal_of_weapons.disabled"), cx, y, 0xFFFF6A5A);
            return;
        }
        if (spot == null) {
            graphics.drawCenteredString(mc.font,
                    Component.translatable("orbital.arsenal_of_weapons.hud.none", (int) OrbitalStrike.REACH),
                    cx, y, 0xFFFF8A80);
            return;
        }
        // Horizontal distance only; height is ignored, so a spot 30 blocks east and 40 north reads
        // as 50.
        double far = Math.sqrt(Mth.square(spot.x - mc.player.getX()) + Mth.square(spot.z - mc.player.getZ()));
        graphics.drawCenteredString(mc.font, Component.translatable("orbital.arsenal_of_weapons.hud.target",
                Mth.floor(spot.x), Mth.floor(spot.y), Mth.floor(spot.z), (int) far), cx, y, 0xFFFFD27A);
        // Warns when the player stands within the strike radius plus a 12-block margin; with a
        // radius of 20, any distance under 32 shows the warning instead of the use-key hint.
        if (far < radius() + 12) {
            graphics.drawCenteredString(mc.font, Component.translatable("orbital.arsenal_of_weapons.hud.inside")
                    .withStyle(ChatFormatting.BOLD), cx, y + 11, 0xFFFF4A3A);
        } else {
            graphics.drawCenteredString(mc.font,
                    Component.translatable("orbital.arsenal_of_weapons.hud.use", mc.options.keyUse.getTranslatedKeyMessage()),
                    cx, y + 11, 0xFFBFBFBF);
        }
    }
}
