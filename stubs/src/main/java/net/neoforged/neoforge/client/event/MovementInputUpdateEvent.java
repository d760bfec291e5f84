// A stand-in for NeoForge's net.neoforged.neoforge.client.event.MovementInputUpdateEvent, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.player.Input;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/** Posted after the player's movement input is read each tick; the input may be changed. */
public class MovementInputUpdateEvent extends Event {
    private final Input input;

    public MovementInputUpdateEvent(Player player, Input input) { this.input = input; }

    public Input getInput() { return input; }
}
