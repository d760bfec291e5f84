// A stand-in for Minecraft's net.minecraft.client.player.Input, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse, forwardImpulse;
    public boolean up, down, left, right, jumping, shiftKeyDown;
}
