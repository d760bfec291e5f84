// A stand-in for Minecraft's net.minecraft.client.Camera, written for this mod's tests; not Minecraft itself.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The eye the world is drawn from: a position and a turn, with the look, up and left vectors of that turn. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float yRot, xRot;
    private final Quaternionf rotation = new Quaternionf();

    /** Places the camera at the entity's eyes, looking where it looks. */
    public void setup(Entity entity, float partialTick) {
        setPosition(entity.getEyePosition(partialTick));
        setRotation(entity.getYRot(), entity.getXRot());
    }

    public void setPosition(Vec3 position) { this.position = position; }

    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.toRadians(-yRot), (float) Math.toRadians(xRot), 0);
    }

    public Vec3 getPosition() { return position; }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public Vector3f getLookVector() { return rotation.transform(new Vector3f(0, 0, 1)); }
    public Vector3f getUpVector() { return rotation.transform(new Vector3f(0, 1, 0)); }
    public Vector3f getLeftVector() { return rotation.transform(new Vector3f(1, 0, 0)); }
}
