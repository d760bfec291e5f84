// A stand-in for Minecraft's net.minecraft.core.component.DataComponents, written for this mod's tests; not Minecraft itself.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.component.ItemAttributeModifiers;

public final class DataComponents {
    /**
     * Built with no codecs, so both getters give null; Minecraft's type carries both.
     */
    public static final DataComponentType<ItemAttributeModifiers> ATTRIBUTE_MODIFIERS =
            Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, ResourceLocation.withDefaultNamespace("attribute_modifiers"),
                    DataComponentType.<ItemAttributeModifiers>builder().build());

    private DataComponents() {}
}
