// A stand-in for NeoForge's net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Posted when the mouse turns the player; the sensitivity may be changed. */
public class CalculatePlayerTurnEvent extends Event {
    private double mouseSensitivity;

    public CalculatePlayerTurnEvent(double mouseSensitivity) { this.mouseSensitivity = mouseSensitivity; }

    public double getMouseSensitivity() { return mouseSensitivity; }
    public void setMouseSensitivity(double mouseSensitivity) { this.mouseSensitivity = mouseSensitivity; }
}
