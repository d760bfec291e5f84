// A stand-in for Minecraft's net.minecraft.client.gui.components.toasts.ToastComponent, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;

/** The toasts waiting to be shown. */
public class ToastComponent {
    public final List<Component> toasts = new ArrayList<>();

    public void clear() { toasts.clear(); }
}
