// A stand-in for NeoForge's net.neoforged.neoforge.common.extensions.IMenuTypeExtension, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public interface IMenuTypeExtension<T> {
    /** A menu type whose client side is built from the extra data the server sent on opening. */
    static <T extends AbstractContainerMenu> MenuType<T> create(Factory<T> factory) { return new MenuType<>(factory, FeatureFlags.DEFAULT_FLAGS); }

    interface Factory<T extends AbstractContainerMenu> extends MenuType.MenuSupplier<T> {
        T create(int windowId, Inventory inventory, RegistryFriendlyByteBuf extraData);
        @Override default T create(int windowId, Inventory inventory) { return create(windowId, inventory, null); }
    }
}
