// A stand-in for Minecraft's net.minecraft.client.gui.screens.MenuScreens, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/** The screen factory of each menu type, registered at client start; opening a menu on the client makes its screen. */
public class MenuScreens {
    public static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        if (SCREENS.putIfAbsent(type, factory) != null) throw new IllegalStateException("Duplicate screen registration for " + type);
    }

    /** Shows the screen for a menu the client has just opened, making it the player's open menu; false if the type has no screen. */
    @SuppressWarnings("unchecked")
    public static boolean open(MenuType<?> type, AbstractContainerMenu menu, Component title) {
        ScreenConstructor<AbstractContainerMenu, ?> factory = (ScreenConstructor<AbstractContainerMenu, ?>) SCREENS.get(type);
        if (factory == null) return false;
        Minecraft mc = Minecraft.getInstance();
        mc.player.containerMenu = menu;
        mc.setScreen(factory.create(menu, mc.player.getInventory(), title));
        return true;
    }
}
