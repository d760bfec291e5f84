// A stand-in for Minecraft's net.minecraft.world.MenuProvider, written for this mod's tests; not Minecraft itself.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
