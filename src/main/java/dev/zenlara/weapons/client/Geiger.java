package dev.zenlara.weapons.client;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.missile.Radiation;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * The Geiger counter: while held, it clicks at a rate that rises with the current
 * exposure and shows the exposure and accumulated dose along the top of the screen.
 */

public final class Geiger {
    private static final RandomSource RANDOM = RandomSource.create();

	/** Whether the player holds a Geiger counter in either hand. */
	private static boolean held(LocalPlayer player) {
		for (InteractionHand hand : InteractionHand.values())
			if (player.getItemInHand(hand).is(ModRegistry.GEIGER_COUNTER.get())) return true;
		return false;
	}

	/** Plays the clicks once per client tick, so their rate does not depend on the frame rate. */
	static void tick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || mc.isPaused() || !held(mc.player)) return;
        float rads = mc.player.getData(ModRegistry.EXPOSURE);
        // Per-tick chance of a click. It rises toward 1 with exposure: 2 rads gives 1 - e^-0.7 ≈
        // 0.50, and 8 rads gives ≈ 0.94. With no exposure a 0.004 background rate gives about one
        // click every 250 ticks.
        double chance = rads > 0 ? 1.0 - Math.exp(-rads * 0.35) : 0.004;
        // Above 6 rads, half of the clicking ticks get a second click, so the rate can exceed one
        // per tick.
        int clicks = RANDOM.nextDouble() < chance ? 1 + (rads > 6f && RANDOM.nextBoolean() ? 1 : 0) : 0;
		// Pitch is varied between 0.85 and 1.15 so repeated clicks do not sound identical.
		for (int i = 0; i < clicks; i++)
			mc.getSoundManager().play(SimpleSoundInstance.forUI(ModRegistry.sound("geiger"),
					0.85f + RANDOM.nextFloat() * 0.3f, 0.7f));
	}

	/** The gauge along the top edge: the current exposure, the accumulated dose, and a dose bar with marks. */
	static void render(GuiGraphics graphics, DeltaTracker delta) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || mc.options.hideGui || !held(mc.player)) return;
        float rads = mc.player.getData(ModRegistry.EXPOSURE);
        float dose = mc.player.getData(ModRegistry.DOSE);
		int colour = rads >= 8f ? 0xFF5050 : rads >= 3f ? 0xFFB040 : rads > 0 ? 0xE8F060 : 0x80E080;
        Component line = Component.translatable("gui.arsenal_of_weapons.geiger", String.format("%.1f", rads), Mth.floor(dose));
        int x = (graphics.guiWidth() - mc.font.width(line)) / 2;
		graphics.fill(x - 4, 4, x + mc.font.width(line) + 4, 18, 0x90000000);
        graphics.drawString(mc.font, line, x, 7, colour, false);

		int left = graphics.guiWidth() / 2 - 60, right = left + 120;
		graphics.fill(left, 20, right, 23, 0x90000000);
		// The bar is full at a dose of 360 and capped there. A dose of 180 fills 60 of its 120 px.
		graphics.fill(left, 20, left + (int) (120 * Math.min(1f, dose / 360f)), 23, 0xFF000000 | colour);
		// Marks fall at 16, 50 and 100 px from the left edge.
		for (float mark : new float[] {Radiation.SICK, Radiation.SICKER, Radiation.DYING})
			graphics.fill(left + (int) (120 * mark / 360f), 19, left + (int) (120 * mark / 360f) + 1, 24, 0xFFFFFFFF);
	}

	private Geiger() {
	}
}
