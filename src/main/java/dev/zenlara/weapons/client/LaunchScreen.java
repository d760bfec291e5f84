/*
 * Client screen that edits a launcher's target X, Z and frequency and sends them back to the
 * server. open builds it from a Net.OpenLauncher message, and init seeds three numeric boxes from
 * that message. The launch button sends the values with the launch flag set, marks fired and
 * closes. Any other way of closing reaches removed with fired still false, which sends the same
 * values unarmed, so each close sends the values once.
 */
package dev.zenlara.weapons.client;

import dev.zenlara.weapons.missile.launcher.Launchers;
import dev.zenlara.weapons.net.Net;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class LaunchScreen extends Screen {

    /**
     * Panel size in GUI pixels; init, renderBackground and render each centre it the same way,
     * e.g. a screen 480 wide gives left = (480 - 208) / 2 = 136.
     */
    private static final int W = 208;
    private static final int H = 132;
    private static final int PAPER = 0xFF1B2420;
    private static final int EDGE = 0xFF4E6B58;
    private static final int INK = 0xFF8DF7B0;
    private static final int DIM = 0xFF5FA07A;
    /**
     * Index 0 is never reached because render clamps the tier to 1..3 before indexing.
     */
    private static final String[] NUMERAL = {"", "I", "II", "III"};

    private final Net.OpenLauncher panel;
    /**
     * Created in init, so they are null until the screen has been initialised.
     */
    private EditBox x, z, frequency;
    // A closed panel aborts safe.
    private boolean fired;

    private LaunchScreen(Net.OpenLauncher panel) {
        super(Component.translatable("gui.arsenal_of_weapons.launcher"));
        this.panel = panel;
    }

    public static void open(Net.OpenLauncher panel) {
        Minecraft.getInstance().setScreen(new LaunchScreen(panel));
    }

    @Override
    protected void init() {
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;
        // Box tops at 30, 50 and 70 pair with the labels render draws at 34, 54 and 74, which
        // lowers the text into each 16-pixel-high box.
        this.x = number(left + 96, top + 30, panel.x());
        this.z = number(left + 96, top + 50, panel.z());
        this.frequency = number(left + 96, top + 70, panel.frequency());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.arsenal_of_weapons.launcher.launch"), button -> {
            send(true);
            // Set before onClose because closing runs removed, which would otherwise send a
            // second, unarmed SetLauncher.
            fired = true;
            onClose();
        }).bounds(left + 54, top + 100, 100, 20).build());
        this.setInitialFocus(x);
    }

    /**
     * The filter accepts an optional minus followed by digits, so the empty string and a lone "-"
     * are allowed while typing; nine characters at most ("-99999999" or "999999999") always fit in
     * an int.
     */
    private EditBox number(int left, int top, int value) {
        var box = new EditBox(this.font, left, top, 92, 16, Component.empty());
        box.setMaxLength(9);
        box.setFilter(text -> text.matches("-?\\d*"));
        box.setValue(Integer.toString(value));
        return this.addRenderableWidget(box);
    }

    /**
     * An empty box or a lone "-" fails to parse and is sent as 0, so a cleared X field targets X =
     * 0.
     */
    private static int read(EditBox box) {
        try {
            return Integer.parseInt(box.getValue());
        } catch (NumberFormatException blank) {
            return 0;
        }
    }

    /**
     * Packs the panel's block position with the three current box values; launch only
     * distinguishes arming from a plain settings update.
     */
    private void send(boolean launch) {
        PacketDistributor.sendToServer(new Net.SetLauncher(panel.pos(),
                read(x), read(z), read(frequency), launch));
    }

    @Override
    public void removed() {
        // Escape accepts the settings without arming.
        if (!fired) send(false);
    }

    /**
     * The EDGE fill is 2 pixels larger on each side and PAPER is drawn over it, leaving a 2-pixel
     * border; reversing the order would hide the border.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        super.renderBackground(graphics, mouseX, mouseY, partial);
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;
        graphics.fill(left - 2, top - 2, left + W + 2, top + H + 2, EDGE);
        graphics.fill(left, top, left + W, top + H, PAPER);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partial) {
        // Text is drawn after super.render so it sits on top of whatever super draws; the false
        // argument turns off the text shadow.
        super.render(graphics, mouseX, mouseY, partial);
        int left = (this.width - W) / 2;
        int top = (this.height - H) / 2;
        graphics.drawString(this.font, this.title, left + 10, top + 8, INK, false);
        // The numeral is clamped but the range uses the raw tier: tier 5 shows "III", tier 0 shows
        // "I".
        graphics.drawString(this.font, Component.translatable("gui.arsenal_of_weapons.launcher.tier",
                NUMERAL[Math.min(3, Math.max(1, panel.tier()))], Launchers.range(panel.tier())),
                left + 10, top + 18, DIM, false);
        graphics.drawString(this.font, Component.translatable("gui.arsenal_of_weapons.launcher.x"), left + 10, top + 34, INK, false);
        graphics.drawString(this.font, Component.translatable("gui.arsenal_of_weapons.launcher.z"), left + 10, top + 54, INK, false);
        graphics.drawString(this.font, Component.translatable("gui.arsenal_of_weapons.launcher.frequency"), left + 10, top + 74, INK, false);
    }

    /**
     * Returning false keeps the game ticking while the panel is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
