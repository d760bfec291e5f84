// A stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher entityRenderDispatcher;

    protected EntityRenderer(EntityRendererProvider.Context context) { this.entityRenderDispatcher = context.getEntityRenderDispatcher(); }

    /** The stand-in draws no name tags, so the base draws nothing. */
    public void render(T entity, float yaw, float partial, PoseStack pose, MultiBufferSource buffers, int light) {}

    public abstract ResourceLocation getTextureLocation(T entity);
}
