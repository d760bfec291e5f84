// A stand-in for Minecraft's net.minecraft.client.gui.Gui, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import net.neoforged.neoforge.common.NeoForge;

/** The HUD: its layers in drawing order (the game's own, then those registered at start) and the overlay message. */
public class Gui {
    public record NamedLayer(ResourceLocation id, LayeredDraw.Layer layer) {}

    private final Minecraft minecraft;
    public final List<NamedLayer> layers = new ArrayList<>();
    public Component overlayMessage;
    public int overlayMessageTime;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        // Only three layers are made here; Minecraft's HUD has many more, such as health, chat and
        // the scoreboard.
        layers.add(new NamedLayer(VanillaGuiLayers.CROSSHAIR, (g, d) -> {
            g.fill(g.guiWidth() / 2 - 4, g.guiHeight() / 2, g.guiWidth() / 2 + 5, g.guiHeight() / 2 + 1, 0xFFFFFFFF);
            g.fill(g.guiWidth() / 2, g.guiHeight() / 2 - 4, g.guiWidth() / 2 + 1, g.guiHeight() / 2 + 5, 0xFFFFFFFF);
        }));
        layers.add(new NamedLayer(VanillaGuiLayers.HOTBAR, (g, d) -> {
            g.fill(g.guiWidth() / 2 - 91, g.guiHeight() - 22, g.guiWidth() / 2 + 91, g.guiHeight(), 0x80000000);
            if (minecraft.player != null)
                for (int i = 0; i < 9; i++) g.renderItem(minecraft.player.getInventory().getItem(i), g.guiWidth() / 2 - 88 + i * 20, g.guiHeight() - 19);
        }));
        layers.add(new NamedLayer(ResourceLocation.withDefaultNamespace("overlay_message"), (g, d) -> {
            if (overlayMessage != null && overlayMessageTime > 0)
                g.drawCenteredString(minecraft.font, overlayMessage, g.guiWidth() / 2, g.guiHeight() - 68, 0xFFFFFFFF);
        }));
    }

    /**
     * The animate flag is ignored here, while Minecraft uses it to cycle the message's colour;
     * both keep the message for 60 ticks.
     */
    public void setOverlayMessage(Component message, boolean animate) {
        overlayMessage = message;
        overlayMessageTime = 60;
    }

    public void tick() { if (overlayMessageTime > 0) overlayMessageTime--; }

    /** Draws each layer unless a listener cancels its RenderGuiLayerEvent.Pre. */
    public void render(GuiGraphics g, DeltaTracker delta) {
        for (NamedLayer l : List.copyOf(layers)) {
            if (NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Pre(g, delta, l.id(), l.layer())).isCanceled()) continue;
            l.layer().render(g, delta);
            NeoForge.EVENT_BUS.post(new RenderGuiLayerEvent.Post(g, delta, l.id(), l.layer()));
        }
    }
}
