// A stand-in for Minecraft's net.minecraft.client.KeyMapping, written for this mod's tests; not Minecraft itself.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/** A key; tests press and release it, and the game code reads clicks and the held state. */
public class KeyMapping {
    private final KeyConflictContext context;
    private final InputConstants.Type type;
    private final int key;
    private boolean down;
    private int clicks;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this.context = context; this.type = type; this.key = key;
    }

    public KeyMapping(String name, InputConstants.Type type, int key, String category) { this(name, KeyConflictContext.UNIVERSAL, type, key, category); }

    /** A press: held down, and one click queued. */
    public void press() { down = true; clicks++; }
    public void setDown(boolean down) { this.down = down; }
    public boolean isDown() { return down && context.isActive(); }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public Component getTranslatedKeyMessage() {
        if (type == InputConstants.Type.MOUSE) return Component.literal(key == 0 ? "Left Button" : key == 1 ? "Right Button" : "Button " + (key + 1));
        if (key == InputConstants.KEY_SPACE) return Component.literal("Space");
        if (key == InputConstants.KEY_LSHIFT) return Component.literal("Left Shift");
        return Component.literal(String.valueOf((char) key));
    }
}
