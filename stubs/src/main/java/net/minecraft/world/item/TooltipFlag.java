// A stand-in for Minecraft's net.minecraft.world.item.TooltipFlag, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
