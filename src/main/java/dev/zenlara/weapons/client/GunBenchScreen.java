/*
 * Lists the bench's assembly recipes by category and shows the selected one's result and costs,
 * sending the player's choices to the open menu as button clicks. All recipes are loaded into one
 * list, and the current tab's recipes are kept as positions in that list; the selection is also
 * such a position, so it stays valid across tab changes. Rendering, tooltips and clicks all find
 * rows through rowAt and partAt, which read the same scroll offsets that the wheel, the tabs and
 * the scrollbar drag change. The assemble button sends the selected position as the button id, and
 * the fit button sends -1.
 */
package dev.zenlara.weapons.client;

import dev.zenlara.weapons.bench.AssemblyRecipe;
import dev.zenlara.weapons.bench.GunBenchMenu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

/**
 * The Gun Bench screen: category tabs, a scrollable list of recipes on the left,
 * and on the right the selected result with its scrollable list of costs and an
 * assemble button.
 */
public class GunBenchScreen extends AbstractContainerScreen<GunBenchMenu> {
	/**
	 * Recipe list geometry: five 16-pixel rows make an 80-pixel-high list starting at (8, 34)
	 * inside the panel.
	 */
	private static final int LIST_X = 8, LIST_Y = 34, LIST_W = 118, ROW = 16, ROWS = 5;
	/** Layout of the cost list. */
	private static final int BILL_X = 132, BILL_Y = 64, BILL_W = 136, LINE = 9,
			BILL_ROWS = 5;
	/**
	 * BILL_HEIGHT is the five 9-pixel cost lines (5 × 9 = 45). BILL_BOTTOM extends the hover area
	 * below them, so the range text drawn at BILL_Y + 48 also shows the scroll hint.
	 */
	private static final int BILL_HEIGHT = 45, BILL_BOTTOM = 121;
	/**
	 * SHORT colours a cost line the player cannot yet cover. DARK is the list background and the
	 * cost scrollbar thumb.
	 */
	private static final int INK = 0xFF404040, SHORT = 0xFFA02020, PAPER = 0xFFC6C6C6, DARK = 0xFF2B2F36;

	/**
	 * Indexed by tier clamped to 0..5. Tier 0 maps to the empty string, so no numeral is drawn for
	 * it.
	 */
	private static final String[] NUMERAL = {"", "I", "II", "III", "IV", "V"};
	private static final int[] TIER_INK = {0, 0xFFD8D8D8, 0xFFF2C94C, 0xFF5DE0E0, 0xFFB48CE8, 0xFF7CF7D4};

	private List<RecipeHolder<AssemblyRecipe>> all = List.of();
	/**
	 * Positions in all whose recipe belongs to the current tab, in the order of all.
	 */
	private final List<Integer> shown = new ArrayList<>();
	private String tab = "guns";
	/**
	 * Position in all, not in shown. -1 means nothing is selected.
	 */
	int selected = -1;
	/**
	 * scroll is the first visible entry of shown, and billScroll is the first visible cost line of
	 * the selected recipe.
	 */
	private int scroll, billScroll;
	private boolean draggingBill;
	private Button assemble;

	public GunBenchScreen(GunBenchMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title);
		this.imageWidth = 276;
		this.imageHeight = 206;
	}

	@Override
	protected void init() {
		super.init();
		this.all = AssemblyRecipe.all(minecraft.level);
		// Tabs are 50 pixels wide and placed 52 pixels apart, so the five of them span 258 pixels
		// across the top.
		String[] tabs = {"guns", "parts", "ammo", "missiles", "attachments"};
		for (int i = 0; i < tabs.length; i++) {
			String t = tabs[i];
			addRenderableWidget(Button.builder(Component.translatable("gui.arsenal_of_weapons.tab_" + t), b -> show(t))
					.bounds(leftPos + LIST_X + 52 * i, topPos + 17, 50, 15).build());
		}
		addRenderableWidget(Button.builder(Component.translatable("gui.arsenal_of_weapons.fit"), b -> minecraft.gameMode
				.handleInventoryButtonClick(menu.containerId, -1)).bounds(leftPos + imageWidth - 92, topPos + 3, 84, 13).build());
		this.assemble = addRenderableWidget(Button.builder(Component.translatable("gui.arsenal_of_weapons.assemble"), b -> minecraft.gameMode
				.handleInventoryButtonClick(menu.containerId, selected)).bounds(leftPos + imageWidth - 70, topPos + 34, 62, 16).build());
		// init also runs when the window is resized. Calling show with the same tab keeps the list
		// scroll while re-filtering the freshly loaded recipes.
		show(tab);
	}

	private void show(String t) {
		// The list scroll is reset only on a real tab change. The cost list scroll and any drag
		// are reset on every call.
		if (!t.equals(tab)) scroll = 0;
		tab = t;
		billScroll = 0;
		draggingBill = false;
		shown.clear();
		for (int i = 0; i < all.size(); i++) {
			if (all.get(i).value().tab().equals(tab)) shown.add(i);
		}
		// Keeps the selection if it is in the new tab, otherwise picks the tab's first recipe, or
		// -1 when the tab is empty.
		if (!shown.contains(selected)) selected = shown.isEmpty() ? -1 : shown.get(0);
	}

	@Override
	protected void containerTick() {
		super.containerTick();
		// Recomputed every tick because the player's inventory can change while the screen is
		// open. The bounds check covers a selection of -1.
		assemble.active = selected >= 0 && selected < all.size() && all.get(selected).value().affordable(minecraft.player);
	}

	@Override
	public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
		super.render(graphics, mouseX, mouseY, partialTick);
		renderTooltip(graphics, mouseX, mouseY);
		int row = rowAt(mouseX, mouseY);
		// rowAt returns a position in shown, which is then mapped to the recipe in all.
		if (row >= 0) graphics.renderTooltip(font, all.get(shown.get(row)).value().result(), mouseX, mouseY);
		int part = partAt(mouseX, mouseY);
		if (part >= 0) {
			// partAt returns a line only when selected is in range, so this lookup cannot miss.
			SizedIngredient cost = all.get(selected).value().costs().get(part);
			ItemStack icon = costIcon(cost);
			if (!icon.isEmpty()) {
				int held = AssemblyRecipe.held(minecraft.player.getInventory(), cost);
				// In creative only the required count is shown, matching the bill lines, which
				// omit the held amount.
				String count = minecraft.player.getAbilities().instabuild ? Integer.toString(cost.count()) : held + "/" + cost.count();
				graphics.renderTooltip(font, Component.literal(count + "  " + icon.getHoverName().getString()), mouseX, mouseY);
			}
		} else if (maxBillScroll() > 0 && overBill(mouseX, mouseY)) {
			graphics.renderTooltip(font, Component.translatable("gui.arsenal_of_weapons.parts_scroll_hint"), mouseX, mouseY);
		}
	}

	@Override
	protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
		int x = leftPos;
		int y = topPos;
		panel(graphics, x, y, imageWidth, imageHeight);

		for (Slot slot : menu.slots) well(graphics, x + slot.x - 1, y + slot.y - 1, 18, 18);

		// Recipe list for the current tab.
		well(graphics, x + LIST_X - 1, y + LIST_Y - 1, LIST_W + 2, ROW * ROWS + 2);
		graphics.fill(x + LIST_X, y + LIST_Y, x + LIST_X + LIST_W, y + LIST_Y + ROW * ROWS, DARK);
		int over = rowAt(mouseX, mouseY);
		// Draws at most ROWS entries, starting from scroll, and stops early when the tab has
		// fewer.
		for (int i = 0; i < ROWS && scroll + i < shown.size(); i++) {
			int number = shown.get(scroll + i);
			int top = y + LIST_Y + i * ROW;
			AssemblyRecipe recipe = all.get(number).value();
			if (number == selected) {
				graphics.fill(x + LIST_X, top, x + LIST_X + LIST_W - 4, top + ROW, 0xFF4F6A8F);
			} else if (scroll + i == over) {
				graphics.fill(x + LIST_X, top, x + LIST_X + LIST_W - 4, top + ROW, 0xFF3A404A);
			}
			graphics.renderItem(recipe.result(), x + LIST_X + 1, top);
			String numeral = NUMERAL[Mth.clamp(recipe.tier(), 0, 5)];
			// Width left for the name after the 20-pixel icon indent, an 8-pixel margin and the
			// tier numeral.
			int room = LIST_W - 28 - font.width(numeral);
			String name = recipe.result().getHoverName().getString();
			if (tab.equals("missiles") && name.endsWith(" Missile")) name = name.substring(0, name.length() - " Missile".length());
			String label = font.plainSubstrByWidth(name, room);
			graphics.drawString(font, label, x + LIST_X + 20, top + 4,
					recipe.affordable(minecraft.player) ? 0xFFFFFFFF : 0xFF9AA0A8, false);
			graphics.drawString(font, numeral, x + LIST_X + LIST_W - 7 - font.width(numeral), top + 4,
					TIER_INK[Mth.clamp(recipe.tier(), 0, 5)], false);
		}
		if (shown.size() > ROWS) {
			int track = ROW * ROWS;
			// Thumb size is proportional to the visible fraction. For example, with 12 recipes the
			// thumb is max(8, 80·5/12) = 33 pixels and moves over 47 pixels, so scroll 7 (the
			// maximum) places it at the bottom.
			int thumb = Math.max(8, track * ROWS / shown.size());
			int at = (track - thumb) * scroll / (shown.size() - ROWS);
			graphics.fill(x + LIST_X + LIST_W - 3, y + LIST_Y + at, x + LIST_X + LIST_W, y + LIST_Y + at + thumb, 0xFF9AA0A8);
		}

		if (selected >= 0 && selected < all.size()) {
			AssemblyRecipe recipe = all.get(selected).value();
			ItemStack result = recipe.result();
			graphics.renderItem(result, x + BILL_X, y + LIST_Y);
			graphics.renderItemDecorations(font, result, x + BILL_X, y + LIST_Y);
			if (recipe.tier() > 0) {
				graphics.drawString(font, Component.translatable("gui.arsenal_of_weapons.tier", NUMERAL[Mth.clamp(recipe.tier(), 0, 5)]),
						x + BILL_X + 22, y + LIST_Y + 5, INK, false);
			}
			graphics.drawString(font, font.plainSubstrByWidth(result.getHoverName().getString(), BILL_W), x + BILL_X, y + LIST_Y + 19, INK, false);

			boolean free = minecraft.player.getAbilities().instabuild;
			// Clamped here because the selection can change to a recipe with fewer costs than the
			// current offset allows.
			billScroll = Mth.clamp(billScroll, 0, maxBillScroll());
			// The scissor keeps the half-size icons and text inside the five-line area.
			graphics.enableScissor(x + BILL_X, y + BILL_Y - 1, x + BILL_X + BILL_W, y + BILL_Y + BILL_HEIGHT);
			for (int row = 0; row < BILL_ROWS && billScroll + row < recipe.costs().size(); row++) {
				SizedIngredient cost = recipe.costs().get(billScroll + row);
				ItemStack icon = costIcon(cost);
				// A cost with no items leaves its row blank, and its place in the numbering is
				// kept.
				if (icon.isEmpty()) continue;
				int top = y + BILL_Y + row * LINE;
				int held = AssemblyRecipe.held(minecraft.player.getInventory(), cost);

				graphics.pose().pushPose();
				// Icons are drawn at half scale, so a 16-pixel item fits the 9-pixel line. The
				// -0.5 shift centres it.
				graphics.pose().translate(x + BILL_X, top - 0.5f, 0);
				graphics.pose().scale(0.5f, 0.5f, 1);
				graphics.renderItem(icon, 0, 0);
				graphics.pose().popPose();

				// The held amount is capped at 999 to keep the line short. A line is marked short
				// only outside creative.
				String line = (free ? "" : Math.min(held, 999) + "/") + cost.count() + "  " + icon.getHoverName().getString();
				graphics.drawString(font, font.plainSubstrByWidth(line, BILL_W - 17),
						x + BILL_X + 11, top, !free && held < cost.count() ? SHORT : INK, false);
			}
			graphics.disableScissor();
			if (maxBillScroll() > 0) {
				// For example, 8 costs give a thumb of max(8, 45·5/8) = 28 pixels and a maximum
				// scroll of 3, so each step moves the thumb about 17/3 pixels.
				int thumb = Math.max(8, BILL_HEIGHT * BILL_ROWS / recipe.costs().size());
				int at = (BILL_HEIGHT - thumb) * billScroll / maxBillScroll();
				graphics.fill(x + BILL_X + BILL_W - 4, y + BILL_Y, x + BILL_X + BILL_W, y + BILL_Y + BILL_HEIGHT, 0xFF969696);
				graphics.fill(x + BILL_X + BILL_W - 4, y + BILL_Y + at, x + BILL_X + BILL_W, y + BILL_Y + at + thumb, DARK);
				graphics.drawString(font, Component.translatable("gui.arsenal_of_weapons.parts_range",
						billScroll + 1, Math.min(billScroll + BILL_ROWS, recipe.costs().size()), recipe.costs().size()),
						x + BILL_X, y + BILL_Y + BILL_HEIGHT + 3, INK, false);
			}
		}
	}

	@Override
	protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
		// Label coordinates are relative to the panel's corner, not the screen.
		graphics.drawString(font, title, 8, 6, INK, false);
	}

	/** A raised panel: black border, white highlight, shadow, face. */
	private static void panel(GuiGraphics g, int x, int y, int w, int h) {
		// The layers are drawn in order: a black border, a white top-left highlight, a dark
		// bottom-right shadow, then the face inset by three pixels.
		g.fill(x, y, x + w, y + h, 0xFF000000);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFFFFFFF);
		g.fill(x + 3, y + 3, x + w - 1, y + h - 1, 0xFF555555);
		g.fill(x + 3, y + 3, x + w - 3, y + h - 3, PAPER);
	}

	/**
	 * The inverse of the panel: dark top-left, white bottom-right, and a grey face.
	 */
	private static void well(GuiGraphics g, int x, int y, int w, int h) {
		g.fill(x, y, x + w, y + h, 0xFF373737);
		g.fill(x + 1, y + 1, x + w, y + h, 0xFFFFFFFF);
		g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF8B8B8B);
	}

	private int rowAt(double mouseX, double mouseY) {
		double dx = mouseX - leftPos - LIST_X;
		double dy = mouseY - topPos - LIST_Y;
		if (dx < 0 || dx >= LIST_W || dy < 0 || dy >= ROW * ROWS) return -1;
		// Index into shown, so the list scroll is added to the row under the cursor.
		int row = scroll + (int) (dy / ROW);
		return row < shown.size() ? row : -1;
	}

	/**
	 * The item shown for a cost: empty if it has no items, otherwise cycling
	 * through the accepted items once a second.
	 */
	private ItemStack costIcon(SizedIngredient cost) {
		ItemStack[] choices = cost.getItems();
		// Game time divided by 20 advances once per second of ticks, and the modulo wraps around
		// the accepted items.
		return choices.length == 0 ? ItemStack.EMPTY : choices[(int) (minecraft.level.getGameTime() / 20L % choices.length)];
	}

	/** How far the selected recipe's cost list can be scrolled: its costs beyond the rows shown. */
	private int maxBillScroll() {
		return selected >= 0 && selected < all.size() ? Math.max(0, all.get(selected).value().costs().size() - BILL_ROWS) : 0;
	}

	private boolean overBill(double mouseX, double mouseY) {
		return mouseX >= leftPos + BILL_X && mouseX < leftPos + BILL_X + BILL_W
				&& mouseY >= topPos + BILL_Y && mouseY < topPos + BILL_BOTTOM;
	}

	/** The cost line under the cursor, or -1. Over the scrollbar there is none. */
	private int partAt(double mouseX, double mouseY) {
		// The rightmost 6 pixels hold the scrollbar, and the range text sits below BILL_HEIGHT.
		// Neither area maps to a cost line.
		if (!overBill(mouseX, mouseY) || mouseX >= leftPos + BILL_X + BILL_W - 6 || mouseY >= topPos + BILL_Y + BILL_HEIGHT) return -1;
		if (selected < 0 || selected >= all.size()) return -1;
		int part = billScroll + (int) ((mouseY - topPos - BILL_Y) / LINE);
		return part < all.get(selected).value().costs().size() ? part : -1;
	}

	private void dragBill(double mouseY) {
		int thumb = Math.max(8, BILL_HEIGHT * BILL_ROWS / all.get(selected).value().costs().size());
		// Centres the thumb on the cursor and maps its travel linearly onto 0..maxBillScroll. For
		// example, with 8 costs (thumb 28, range 3), a cursor 31 pixels below BILL_Y gives
		// round((31 - 14) · 3 / 17) = 3.
		billScroll = Mth.clamp((int) Math.round((mouseY - topPos - BILL_Y - thumb / 2.0) * maxBillScroll() / (BILL_HEIGHT - thumb)), 0, maxBillScroll());
	}

	@Override
	public boolean mouseClicked(double mouseX, double mouseY, int button) {
		// A left click on the scrollbar strip starts a drag and jumps the thumb to the cursor at
		// once.
		if (button == 0 && maxBillScroll() > 0 && overBill(mouseX, mouseY) && mouseX >= leftPos + BILL_X + BILL_W - 6 && mouseY < topPos + BILL_Y + BILL_HEIGHT) {
			draggingBill = true;
			dragBill(mouseY);
			return true;
		}
		int row = rowAt(mouseX, mouseY);
		if (row >= 0 && button == 0) {
			// The cost list scroll resets only when a different recipe is picked.
			if (selected != shown.get(row)) billScroll = 0;
			selected = shown.get(row);
			return true;
		}
		return super.mouseClicked(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
		if (draggingBill && button == 0 && maxBillScroll() > 0) {
			dragBill(mouseY);
			return true;
		}
		return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean mouseReleased(double mouseX, double mouseY, int button) {
		if (button == 0 && draggingBill) {
			draggingBill = false;
			return true;
		}
		return super.mouseReleased(mouseX, mouseY, button);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (scrollY != 0 && maxBillScroll() > 0 && overBill(mouseX, mouseY)) {
			// Moves one line per wheel event regardless of magnitude. A positive scrollY scrolls
			// toward the first line.
			billScroll = Mth.clamp(billScroll - (int) Math.signum(scrollY), 0, maxBillScroll());
			return true;
		}
		double dx = mouseX - leftPos - LIST_X;
		double dy = mouseY - topPos - LIST_Y;
		if (dx >= 0 && dx < LIST_W && dy >= 0 && dy < ROW * ROWS) {
			// The same one-step rule applies to the recipe list, clamped so the last page stays
			// full.
			scroll = Mth.clamp(scroll - (int) Math.signum(scrollY), 0, Math.max(0, shown.size() - ROWS));
			return true;
		}
		return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
	}
}
