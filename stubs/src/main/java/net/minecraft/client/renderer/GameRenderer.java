// A stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

/** Holds the main camera and the field of view of the last frame. */
public class GameRenderer {
    private final Camera mainCamera = new Camera();
    public double fov = 70;

    public Camera getMainCamera() { return mainCamera; }
}
