// A stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterGuiLayersEvent, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.client.event;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.LayeredDraw;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.Event;

/** Adds HUD layers to the client's Gui, in drawing order (later layers draw over earlier ones). */
public class RegisterGuiLayersEvent extends Event {
    private final List<Gui.NamedLayer> layers = Minecraft.getInstance().gui.layers;

    public void registerAboveAll(ResourceLocation id, LayeredDraw.Layer layer) { add(layers.size(), id, layer); }

    public void registerBelow(ResourceLocation other, ResourceLocation id, LayeredDraw.Layer layer) { add(indexOf(other), id, layer); }

    private int indexOf(ResourceLocation id) {
        for (int i = 0; i < layers.size(); i++) if (layers.get(i).id().equals(id)) return i;
        throw new IllegalArgumentException("No layer " + id);
    }

    private void add(int at, ResourceLocation id, LayeredDraw.Layer layer) {
        for (Gui.NamedLayer l : layers) if (l.id().equals(id)) throw new IllegalStateException("Duplicate layer " + id);
        layers.add(at, new Gui.NamedLayer(id, layer));
    }
}
