// A stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;

/** Adds listeners to the client's resource reload ({@link Minecraft#reloadResourcePacks}). */
public class RegisterClientReloadListenersEvent extends Event {
    public void registerReloadListener(ResourceManagerReloadListener listener) { Minecraft.getInstance().reloadListeners.add(listener); }
}
