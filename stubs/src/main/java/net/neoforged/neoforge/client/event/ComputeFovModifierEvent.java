// A stand-in for NeoForge's net.neoforged.neoforge.client.event.ComputeFovModifierEvent, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/** Posted for the player's field-of-view modifier (sprinting, speed); the new modifier may be changed. */
public class ComputeFovModifierEvent extends Event {
    private float newFovModifier;

    public ComputeFovModifierEvent(Player player, float fovModifier) { newFovModifier = fovModifier; }

    public float getNewFovModifier() { return newFovModifier; }
    public void setNewFovModifier(float newFovModifier) { this.newFovModifier = newFovModifier; }
}
