// A stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Draws nothing; keeps what a frame drew: each text with its place and colour, tooltips, items, and counts of fills and outlines. */
public class GuiGraphics {
    public record Text(String text, int x, int y, int colour) {}

    public final List<Text> texts = new ArrayList<>();
    public final List<String> tooltips = new ArrayList<>();
    public final List<ItemStack> items = new ArrayList<>();
    public int fills, outlines;
    private final Minecraft minecraft;
    private final MultiBufferSource.BufferSource buffers;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource buffers) { this.minecraft = minecraft; this.buffers = buffers; }

    public int guiWidth() { return minecraft.guiWidth; }
    public int guiHeight() { return minecraft.guiHeight; }
    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return buffers; }
    public void flush() { buffers.endBatch(); }

    /**
     * The rectangle is only stacked and nothing is clipped, unlike Minecraft, which clips later
     * drawing to it.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) { scissors.push(new int[] {x1, y1, x2, y2}); }
    public void disableScissor() { scissors.pop(); }

    /**
     * Nothing is drawn, only counted, where Minecraft fills the rectangle.
     */
    public void fill(int x1, int y1, int x2, int y2, int colour) { fills++; }
    public void renderOutline(int x, int y, int width, int height, int colour) { outlines++; }

    public int drawString(Font font, String text, int x, int y, int colour, boolean shadow) {
        texts.add(new Text(text, x, y, colour));
        return x + font.width(text);
    }
    public int drawString(Font font, String text, int x, int y, int colour) { return drawString(font, text, x, y, colour, true); }
    public int drawString(Font font, Component text, int x, int y, int colour, boolean shadow) { return drawString(font, text.getString(), x, y, colour, shadow); }
    public int drawString(Font font, Component text, int x, int y, int colour) { return drawString(font, text.getString(), x, y, colour, true); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int colour, boolean shadow) { return drawString(font, text.text(), x, y, colour, shadow); }

    public void drawCenteredString(Font font, String text, int x, int y, int colour) { drawString(font, text, x - font.width(text) / 2, y, colour); }
    public void drawCenteredString(Font font, Component text, int x, int y, int colour) { drawCenteredString(font, text.getString(), x, y, colour); }

    public void drawWordWrap(Font font, Component text, int x, int y, int width, int colour) {
        for (FormattedCharSequence line : font.split(text, width)) {
            drawString(font, line, x, y, colour, false);
            y += font.lineHeight;
        }
    }

    /**
     * Only the text is kept; Minecraft draws a tooltip box at the given place, which this stub
     * ignores.
     */
    public void renderTooltip(Font font, Component text, int x, int y) { tooltips.add(text.getString()); }
    public void renderTooltip(Font font, ItemStack stack, int x, int y) { tooltips.add(stack.getHoverName().getString()); }
    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) { for (Component line : lines) tooltips.add(line.getString()); }

    /** Keeps the item, and runs its own renderer if it has one. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        items.add(stack);
        pose.pushPose();
        pose.translate(x + 8, y + 8, 150);
        pose.scale(16, -16, 16);
        minecraft.renderItem(stack, ItemDisplayContext.GUI, pose, buffers);
        pose.popPose();
    }
    /**
     * Only the count is drawn; Minecraft also draws the durability bar and the cooldown overlay.
     */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.getCount() != 1) drawString(font, String.valueOf(stack.getCount()), x + 17 - font.width(String.valueOf(stack.getCount())), y + 9, 0xFFFFFFFF, true);
    }
}
