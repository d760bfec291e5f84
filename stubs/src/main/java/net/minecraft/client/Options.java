// A stand-in for Minecraft's net.minecraft.client.Options, written for this mod's tests; not Minecraft itself.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.ArrayList;
import java.util.List;

/** The client's settings: the vanilla keys the mod reads (and the perspective key), the registered keys, camera and view distance. */
public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_LEFT, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, InputConstants.MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
    public final KeyMapping keyJump = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, InputConstants.KEY_SPACE, "key.categories.movement");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, InputConstants.KEY_LSHIFT, "key.categories.movement");
    public final KeyMapping keyPerspective = new KeyMapping("key.perspective", InputConstants.Type.KEYSYM, InputConstants.KEY_F5, "key.categories.view");
    public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(keyAttack, keyUse, keyJump, keyShift, keyPerspective));
    public boolean hideGui;
    public int renderDistance = 12;
    public double fov = 70, sensitivity = 0.5;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType type) { cameraType = type; }
    public int getEffectiveRenderDistance() { return renderDistance; }
}
