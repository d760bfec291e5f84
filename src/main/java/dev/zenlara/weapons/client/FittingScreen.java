package dev.zenlara.weapons.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.math.Axis;

import dev.zenlara.weapons.bench.FittingMenu;
import dev.zenlara.weapons.client.mesh.Mesh;
import dev.zenlara.weapons.client.mesh.MeshPose;
import dev.zenlara.weapons.client.mesh.MeshRenderer;
import dev.zenlara.weapons.client.mesh.Meshes;
import dev.zenlara.weapons.gun.Attachment;
import dev.zenlara.weapons.gun.Gun;
import dev.zenlara.weapons.gun.GunItem;
import dev.zenlara.weapons.gun.Mount;
import dev.zenlara.weapons.gun.Stats;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** Attachment fitting screen with a turnable preview of the fitted gun. */
public class FittingScreen extends AbstractContainerScreen<FittingMenu> {
    /**
     * The view rectangle, relative to the panel origin; the same bounds are used to draw the view
     * and to hit-test drag clicks.
     */
    private static final int VIEW_X = 8, VIEW_Y = 18, VIEW_W = 156, VIEW_H = 100;
    private static final int INK = 0xFF404040, PAPER = 0xFFC6C6C6, DARK = 0xFF2B2F36, FAINT = 0xFF8A9099;
    /**
     * Bounds are cached by mesh identity and computed once per mesh object, whatever is fitted, so
     * the preview scale stays the same as attachments change.
     */
    private static final Map<Mesh, float[]> BOUNDS = new IdentityHashMap<>();

    /** Yaw offset of the preview in degrees, changed by dragging. */
    private float turn = 18f;
    /**
     * Set only by a left click inside the view and cleared only by a left release.
     */
    private boolean dragging;

    public FittingScreen(FittingMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Set before init, because super.init centres the panel from imageWidth and imageHeight.
        this.imageWidth = FittingMenu.WIDTH;
        this.imageHeight = FittingMenu.HEIGHT;
    }

    @Override
    protected void init() {
        super.init();
        // The back button sends inventory button id 0 for this container, and only when the menu
        // came from a bench.
        if (menu.bench) {
            // Button leading back to the bench.
            addRenderableWidget(Button.builder(Component.translatable("gui.arsenal_of_weapons.back"),
                    b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, FittingMenu.BACK))
                    .bounds(leftPos + imageWidth - 58, topPos + 4, 50, 12).build());
        }
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float partial) {
        super.render(g, mx, my, partial);
        this.renderTooltip(g, mx, my);
        // Assumes the first Mount.values().length menu slots are the mount slots in ordinal order,
        // so slot i belongs to mount i.
        for (int i = 0; i < Mount.values().length; i++) {
            Slot s = menu.slots.get(i);
            if (s.isActive() && !s.hasItem() && isHovering(s.x, s.y, 16, 16, mx, my))
                g.renderComponentTooltip(font, mountTip(Mount.values()[i], menu.waitsOnRail(i)), mx, my);
        }
        // Drawn 18 px below the cursor so it does not cover the ordinary slot tooltip.
        if (menu.railHeld(Mount.RAIL.ordinal()) && isHovering(menu.slots.get(Mount.RAIL.ordinal()).x,
                menu.slots.get(Mount.RAIL.ordinal()).y, 16, 16, mx, my))
            g.renderTooltip(font, Component.translatable("gui.arsenal_of_weapons.rail_held"), mx, my + 18);
    }

    /** Mount name, its lock, and every attachment this gun takes there. */
    private List<Component> mountTip(Mount m, boolean locked) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("mount.arsenal_of_weapons." + m.id));
        if (locked) lines.add(
                Component.translatable("gui.arsenal_of_weapons.needs_rail_kit").withStyle(ChatFormatting.RED));
        ItemStack gun = menu.gun();
        if (gun.isEmpty()) return lines;
        // A non-empty gun stack is assumed to hold a GunItem; any other item would fail this cast.
        Gun kind = ((GunItem) gun.getItem()).gun;
        for (Attachment a : Attachment.values())
            if (a.mount == m && kind.accepts(a))
                lines.add(Component.literal(" ").append(a.item().getDescription()).withStyle(ChatFormatting.GRAY));
        return lines;
    }

    @Override
    protected void renderBg(GuiGraphics g, float partial, int mx, int my) {
        int x = leftPos, y = topPos;
        panel(g, x, y, imageWidth, imageHeight);
        // Slot wells; empty mount slots show their short name, or a lock while they wait on a rail.
        for (int i = 0; i < menu.slots.size(); i++) {
            Slot s = menu.slots.get(i);
            if (!s.isActive()) continue;
            well(g, x + s.x - 1, y + s.y - 1, 18, 18);
            // Only mount slots get a name or a lock; inventory slots stay as bare wells.
            if (i < Mount.values().length && !s.hasItem()) {
                if (menu.waitsOnRail(i)) lock(g, x + s.x, y + s.y);
                else label(g, x + s.x, y + s.y, Component.translatable("mount.arsenal_of_weapons."
                        + Mount.values()[i].id + ".short").getString());
            }
        }
        if (!menu.bench) {
            // Outline the hotbar slot holding the gun.
            Slot held = menu.slots.get(Mount.values().length + 1 + 27 + minecraft.player.getInventory().selected);
            g.renderOutline(x + held.x - 2, y + held.y - 2, 20, 20, 0xFFE8C24A);
        }
        // The view: the gun model, turned by mouse drag, with everything fitted.
        g.fill(x + VIEW_X - 1, y + VIEW_Y - 1, x + VIEW_X + VIEW_W + 1, y + VIEW_Y + VIEW_H + 1, 0xFF373737);
        // Drawn 1 px inside the dark fill above, which leaves a one-pixel border.
        g.fill(x + VIEW_X, y + VIEW_Y, x + VIEW_X + VIEW_W, y + VIEW_Y + VIEW_H, 0xFF767C84);
        ItemStack stack = menu.gun();
        if (stack.isEmpty()) {
            // Wrapping 12 px narrower than the view leaves a 6 px margin on each side.
            var lines = font.split(Component.translatable("gui.arsenal_of_weapons.fitting_hint"), VIEW_W - 12);
            // Each line is 10 px tall, so starting lines.size() * 5 above the centre centres the
            // block. Three lines start 15 px above it.
            for (int i = 0; i < lines.size(); i++) g.drawString(font, lines.get(i),
                    x + VIEW_X + 6, y + VIEW_Y + VIEW_H / 2 - lines.size() * 5 + i * 10, 0xFFE6E8EB, false);
            return;
        }
        Stats st = Stats.of(stack);
        drawGun(g, st, x + VIEW_X, y + VIEW_Y, VIEW_W, VIEW_H, partial);
        // Ammo, magazine size, reload seconds and zoom.
        String line = Component.translatable("gui.arsenal_of_weapons.fitting_stats",
                GunItem.ammo(stack), st.magazine,
                String.format(Locale.ROOT, "%.1f", st.reload / 20f), trim(st.zoom)).getString();
        // Cut to the panel width less margins, so a long translation cannot run past the edge.
        g.drawString(font, font.plainSubstrByWidth(line, imageWidth - 22), x + 8, y + VIEW_Y + VIEW_H + 4, INK, false);
        // The beam key, named live, when a light or laser is fitted.
        if (st.light || st.laser)
            g.drawString(font, Component.translatable("gui.arsenal_of_weapons.beam_key",
                    WeaponsClient.BEAM.getTranslatedKeyMessage()),
                    x + 8, y + VIEW_Y + VIEW_H + 13, FAINT, false);
    }

    /** Draw the gun model with its fittings into the view, scaled to fit. */
    private void drawGun(GuiGraphics g, Stats st, int x0, int y0, int w, int h, float partial) {
        var mesh = Meshes.get(Meshes.id("gun", st.gun.id));
        // With no mesh for this gun, the view stays an empty grey box.
        if (mesh == null) return;
        float[] b = BOUNDS.computeIfAbsent(mesh, FittingScreen::bounds);
        // Fit the turned model's footprint into the view.
        float span = b[3] - b[0], high = b[4] - b[1], deep = b[5] - b[2];
        // At turn 0 the gun is side-on, so its depth runs across the screen and its width adds
        // only a little. Height also gets 12% of depth for the tilt. The floor of 1 prevents
        // division by zero. For depth 40, width 10 and height 15: 148/41 ≈ 3.6 and 92/19.8 ≈ 4.6,
        // so the scale is 3.6.
        float scale = Math.min((w - 8f) / Math.max(deep * .95f + span * .3f, 1f),
                (h - 8f) / Math.max(high + deep * .12f, 1f));
        g.enableScissor(x0, y0, x0 + w, y0 + h);
        var pose = g.pose();
        pose.pushPose();
        // Moved forward on z so the model draws over the panel fills behind it.
        pose.translate(x0 + w / 2f, y0 + h / 2f, 150f);
        pose.scale(scale, -scale, -scale);  // flip Y and Z into screen space
        pose.mulPose(Axis.XP.rotationDegrees(-12f));  // a little above
        // The -90° turn makes turn 0 side-on; the field starts at 18° so the gun is seen slightly
        // from the front.
        pose.mulPose(Axis.YP.rotationDegrees(-90f + turn));
        // Centring the bounding box on the origin makes the drag turn the gun about its middle.
        pose.translate(-(b[0] + b[3]) / 2f, -(b[1] + b[4]) / 2f, -(b[2] + b[5]) / 2f);
        // Inventory-style lighting for the model; setupFor3DItems below restores item lighting so
        // later item draws are not affected.
        Lighting.setupForEntityInInventory();
        MeshPose dressed = Fittings.dress(mesh, GunMotion.frame(mesh, st.gun, GunMotion.Doing.fired(100f, false)).pose, st.gun, st.fitted, false);
        MeshRenderer.draw(mesh, dressed, pose, g.bufferSource(),
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, null);
        // Attachments are separate meshes drawn on top of the gun.
        Fittings.draw(mesh, dressed, st.gun, st.fitted, pose, g.bufferSource(),
                LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY);
        g.flush();  // inside the matrix and the scissor, so the batch has to end here
        Lighting.setupFor3DItems();
        // The pose is popped before the scissor is disabled, undoing the two in the reverse order
        // they were set up.
        pose.popPose();
        g.disableScissor();
    }

    private static float[] bounds(Mesh mesh) {
        // Layout is min x, y, z then max x, y, z. Starting inverted lets the first vertex set both
        // ends; a mesh with no counted vertices returns these inverted values.
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (var part : mesh.parts) {
            // Magazines, rail kit, flash, round and loader don't count toward the gun's size.
            if (part.name.startsWith("mag_") || part.name.equals("rail_kit")
                    || part.name.equals("flash") || part.name.equals("round")
                    || part.name.equals("loader")) continue;
            for (var gr : part.groups)
                for (int i = 0; i < gr.position.length; i += 3)
                    for (int a = 0; a < 3; a++) {
                        b[a] = Math.min(b[a], gr.position[i + a]);
                        b[a + 3] = Math.max(b[a + 3], gr.position[i + a]);
                    }
        }
        return b;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // A left click in the view is consumed so it never reaches slot handling.
        if (button == 0 && mx >= leftPos + VIEW_X && mx < leftPos + VIEW_X + VIEW_W
                && my >= topPos + VIEW_Y && my < topPos + VIEW_Y + VIEW_H) {
            dragging = true;
            return true;
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (dragging) {
            // 1.5° per pixel dragged; turn is never wrapped, and any angle works for the rotation.
            turn += (float) dx * 1.5f;
            return true;
        }
        // Once a drag has started it keeps turning the gun even when the cursor leaves the view.
        return super.mouseDragged(mx, my, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (dragging && button == 0) {
            dragging = false;
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        // Only the title is drawn; the default player inventory label is left out.
        g.drawString(font, title, 8, 6, INK, false);
    }

    private static String trim(float v) {
        // Whole values print without decimals, so 2.0 shows as "2" and 1.5 shows as "1.5".
        return v == Math.rint(v) ? Integer.toString((int) v) : String.format(Locale.ROOT, "%.1f", v);
    }

    /** A small, half-scale mount name centred in a slot. */
    private void label(GuiGraphics g, int sx, int sy, String text) {
        var pose = g.pose();
        pose.pushPose();
        pose.translate(sx + 8, sy + 6, 0);
        pose.scale(.5f, .5f, 1f);
        // The x offset is in half-scaled units, so half the text width centres the label on the
        // slot's middle at sx + 8.
        g.drawString(font, text, -font.width(text) / 2, 0, 0xFF5A5F66, false);
        pose.popPose();
    }

    /** A small padlock drawn in a slot that waits on a rail. */
    private static void lock(GuiGraphics g, int sx, int sy) {
        g.fill(sx + 3, sy + 2, sx + 13, sy + 16, 0x66000000);
        g.fill(sx + 5, sy + 5, sx + 11, sy + 6, 0xFF5A5F66);
        g.fill(sx + 5, sy + 5, sx + 6, sy + 9, 0xFF5A5F66);
        g.fill(sx + 10, sy + 5, sx + 11, sy + 9, 0xFF5A5F66);
        g.fill(sx + 4, sy + 9, sx + 12, sy + 15, 0xFF5A5F66);
        g.fill(sx + 7, sy + 11, sx + 9, sy + 13, 0xFF2B2F36);
    }

    /** A vanilla-style panel: black edge, white and grey bevel, paper field. */
    private static void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xFF000000);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFFFFFFFF);
        // Offsetting the grey by 3 leaves a 2 px white strip on the top and left edges and grey on
        // the bottom and right.
        g.fill(x + 3, y + 3, x + w - 1, y + h - 1, 0xFF555555);
        g.fill(x + 3, y + 3, x + w - 3, y + h - 3, PAPER);
    }

    /** A slot well: dark top-left edge, light bottom-right edge, grey inside. */
    private static void well(GuiGraphics g, int x, int y, int w, int h) {
        g.fill(x, y, x + w, y + h, 0xFF373737);
        // The white is shifted by one pixel, and the grey inset then leaves white only on the
        // bottom and right edges.
        g.fill(x + 1, y + 1, x + w, y + h, 0xFFFFFFFF);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, 0xFF8B8B8B);
    }
}
