// A stand-in for Minecraft's net.minecraft.world.inventory.MenuType, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;

public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet flags) { this.constructor = constructor; }
    /** The client's copy, built from the extra data the server wrote when its type takes any. */
    @SuppressWarnings("unchecked")
    public T create(int id, Inventory inventory, RegistryFriendlyByteBuf extra) {
        return constructor instanceof IMenuTypeExtension.Factory<?> f ? (T) f.create(id, inventory, extra) : constructor.create(id, inventory);
    }

    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int id, Inventory inventory);
    }
}
