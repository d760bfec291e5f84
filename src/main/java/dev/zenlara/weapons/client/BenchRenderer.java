package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zenlara.weapons.bench.GunBenchBlock;
import dev.zenlara.weapons.bench.GunBenchBlockEntity;
import dev.zenlara.weapons.client.mesh.Mesh;
import dev.zenlara.weapons.client.mesh.MeshRenderer;
import dev.zenlara.weapons.client.mesh.Meshes;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * The crafting bench, drawn from its mesh. Placed as a block it goes through the block entity
 * renderer; as an item it goes through {@link InHand}.
 */
public class BenchRenderer implements BlockEntityRenderer<GunBenchBlockEntity> {
    /**
     * The facing is read from the block state on every frame, so the drawn mesh turns with the
     * block as soon as its state changes.
     */
    @Override
    public void render(GunBenchBlockEntity bench, float partial, PoseStack pose, MultiBufferSource buffers,
            int light, int overlay) {
        // Without a FACING property the bench is drawn as if it faced south.
        Direction front = bench.getBlockState().hasProperty(GunBenchBlock.FACING)
                ? bench.getBlockState().getValue(GunBenchBlock.FACING) : Direction.SOUTH;
        draw(front.toYRot(), pose, buffers, light, overlay);
    }

    // Centred on the block, turned to face the bearing, and scaled down from mesh units.
    static void draw(float bearing, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        Mesh mesh = Meshes.get(Meshes.id("block", "gun_bench"));
        // If the mesh isn't loaded yet nothing is drawn, and the pose stack is left untouched.
        if (mesh == null) {
            return;
        }
        pose.pushPose();
        pose.translate(0.5F, 0.0F, 0.5F);
        // Turns the opposite way to the yaw that toYRot gives, which sends the mesh's front toward
        // the facing.
        pose.mulPose(Axis.YP.rotationDegrees(-bearing));
        // One block spans 100 mesh units.
        pose.scale(0.01F, 0.01F, 0.01F);
        MeshRenderer.draw(mesh, null, pose, buffers, light, overlay, null);
        pose.popPose();
    }

    /** Item renderer for the bench, created lazily on first use. */
    public static final class InHand extends BlockEntityWithoutLevelRenderer {
        private static InHand instance;

        static InHand get() {
            if (instance == null) {
                instance = new InHand(Minecraft.getInstance());
            }
            return instance;
        }

        private InHand(Minecraft mc) {
            super(mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
        }

        @Override
        public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
                MultiBufferSource buffers, int light, int overlay) {
            // Items are always drawn at bearing 0, the same way as a south-facing bench.
            draw(0.0F, pose, buffers, light, overlay);
        }
    }
}
