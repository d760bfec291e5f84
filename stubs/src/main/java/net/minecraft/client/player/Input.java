// A stand-in for Minecraft's net.minecraft.client.player.Input, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.player;

public class Input {
    public float leftImpulse, forwardImpulse;
    public boolean up, down, left, right, jumping, shiftKeyDown;

    /** Sets the impulses from the pressed directions. */
    public void tick() {
        forwardImpulse = up == down ? 0 : up ? 1 : -1;
        leftImpulse = left == right ? 0 : left ? 1 : -1;
    }
}
