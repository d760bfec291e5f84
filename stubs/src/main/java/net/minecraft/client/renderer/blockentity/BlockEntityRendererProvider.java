// A stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity> {
    BlockEntityRenderer<T> create(Context context);

    class Context {}
}
