// A stand-in for Minecraft's net.minecraft.client.renderer.blockentity.BlockEntityRenderer, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;

/**
 * Lacks vanilla's shouldRender and view-distance defaults; the default bounding box covers only
 * the entity's own block.
 */
public interface BlockEntityRenderer<T extends BlockEntity> {
    void render(T entity, float partial, PoseStack pose, MultiBufferSource buffers, int light, int overlay);

    default AABB getRenderBoundingBox(T entity) {
        BlockPos p = entity.getBlockPos();
        return new AABB(p.getX(), p.getY(), p.getZ(), p.getX() + 1, p.getY() + 1, p.getZ() + 1);
    }
}
