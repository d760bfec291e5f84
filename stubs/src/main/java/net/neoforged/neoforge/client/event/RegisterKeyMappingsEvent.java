// A stand-in for NeoForge's net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.neoforged.bus.api.Event;

/** Adds key mappings to the client's options. */
public class RegisterKeyMappingsEvent extends Event {
    public void register(KeyMapping key) { Minecraft.getInstance().options.keyMappings.add(key); }
}
