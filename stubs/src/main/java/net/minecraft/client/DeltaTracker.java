// A stand-in for Minecraft's net.minecraft.client.DeltaTracker, written for this mod's tests; not Minecraft itself.
package net.minecraft.client;

/** How far the frame being drawn lies between two game ticks. */
public class DeltaTracker {
    private final float partialTick;

    public DeltaTracker(float partialTick) { this.partialTick = partialTick; }

    public float getGameTimeDeltaPartialTick(boolean ignoreFrozen) { return partialTick; }
}
