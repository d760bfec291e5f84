// A stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderLevelStageEvent, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.neoforged.bus.api.Event;

/** Posted at each stage of drawing the world. */
public class RenderLevelStageEvent extends Event {
    public enum Stage { AFTER_ENTITIES, AFTER_PARTICLES, AFTER_LEVEL }

    private final Stage stage;
    private final DeltaTracker partialTick;
    private final Camera camera;

    public RenderLevelStageEvent(Stage stage, PoseStack poseStack, DeltaTracker partialTick, Camera camera) {
        this.stage = stage; this.partialTick = partialTick; this.camera = camera;
    }

    public Stage getStage() { return stage; }
    public DeltaTracker getPartialTick() { return partialTick; }
    public Camera getCamera() { return camera; }
}
