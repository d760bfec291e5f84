// A stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderGuiLayerEvent, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted around each HUD layer; cancelling Pre skips the layer. */
public abstract class RenderGuiLayerEvent extends Event {
    private final ResourceLocation name;

    protected RenderGuiLayerEvent(GuiGraphics guiGraphics, DeltaTracker partialTick, ResourceLocation name, LayeredDraw.Layer layer) { this.name = name; }

    public ResourceLocation getName() { return name; }

    public static class Pre extends RenderGuiLayerEvent implements ICancellableEvent {
        public Pre(GuiGraphics g, DeltaTracker d, ResourceLocation name, LayeredDraw.Layer layer) { super(g, d, name, layer); }
    }

    public static class Post extends RenderGuiLayerEvent {
        public Post(GuiGraphics g, DeltaTracker d, ResourceLocation name, LayeredDraw.Layer layer) { super(g, d, name, layer); }
    }
}
