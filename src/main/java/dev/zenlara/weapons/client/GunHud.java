package dev.zenlara.weapons.client;

import dev.zenlara.weapons.gun.Gun;
import dev.zenlara.weapons.gun.GunItem;
import dev.zenlara.weapons.gun.Round;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * The HUD read-out for the held gun: the loaded rounds beside the carried reserve,
 * and the name of the loaded round when it is not the standard one.
 */
public final class GunHud {
	/** Draws the ammo count in the lower right, in a warning colour at a quarter magazine or less. */
	static void render(GuiGraphics graphics, DeltaTracker delta) {
		Minecraft mc = Minecraft.getInstance();

		LocalPlayer player = mc.player;
		Gun gun = GunInput.gun();
		if (gun == null || player == null || mc.options.hideGui) {
			return;
		}

		int width = graphics.guiWidth(), height = graphics.guiHeight();
		ItemStack stack = player.getMainHandItem();
		int rounds = GunItem.ammo(stack);

		int carried = 0;
		Round round = GunItem.round(stack);
		Item kind = gun.ammo.item(round);
		// Counts the main inventory and the offhand. Other slots are not counted.
		for (ItemStack other : player.getInventory().items) {
			if (other.is(kind)) {
				carried += other.getCount();
			}
		}
		if (player.getOffhandItem().is(kind)) {
			carried += player.getOffhandItem().getCount();
		}

		// Creative mode shows ∞ in place of the reserve.
		String text = rounds + " / " + (player.isCreative() ? "∞" : Integer.toString(carried));
		// Warns at a quarter magazine or less: with a 30-round magazine, at 7 rounds or fewer (7 ×
		// 4 = 28 ≤ 30), including an empty gun.
		graphics.drawString(mc.font, text, width - 12 - mc.font.width(text), height - 20,
				rounds * 4 <= GunView.held().magazine ? 0xFFE0523A : 0xFFFFFFFF, true);

		if (round != Round.STANDARD) {
			Component mark = Component.translatable("round.arsenal_of_weapons." + round.id);
			// Drawn 11 px above the ammo count, right-aligned with it.
			graphics.drawString(mc.font, mark, width - 12 - mc.font.width(mark), height - 31,
					round.colour, true);
		}
	}

	/** Hides the vanilla crosshair while aiming down the sights. */
	static void onVanillaLayer(RenderGuiLayerEvent.Pre event) {
		if (event.getName().equals(VanillaGuiLayers.CROSSHAIR)
				&& GunInput.gun() != null && GunView.aim > 0.5f) {
			event.setCanceled(true);
		}
	}

	private GunHud() {
	}
}
