package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import dev.zenlara.weapons.client.mesh.Mesh;
import dev.zenlara.weapons.client.mesh.MeshRenderer;
import dev.zenlara.weapons.client.mesh.Meshes;
import dev.zenlara.weapons.core.ModRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Renderer for the mesh-built tools: draws the item's "tool" mesh, anchored on its grip point. */
public final class ToolRenderer extends BlockEntityWithoutLevelRenderer {
    /**
     * Built on first request, because it needs the running Minecraft instance's block entity
     * dispatcher and entity models.
     */
    private static ToolRenderer instance;

    static ToolRenderer get() {
        if (instance == null) {
            instance = new ToolRenderer(Minecraft.getInstance());
        }
        return instance;
    }

    private ToolRenderer(Minecraft mc) {
        super(mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose,
            MultiBufferSource buffers, int light, int overlay) {
        // The mesh is found by the item's registry path. An item with no such mesh draws nothing.
        var path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        Mesh mesh = Meshes.get(Meshes.id("tool", path));
        if (mesh == null) return;
        boolean geiger = stack.is(ModRegistry.GEIGER_COUNTER.get());
        boolean rocket = stack.is(ModRegistry.ROCKET_LAUNCHER.get());
        pose.pushPose();
        pose.translate(0.5f, 0.5f, 0.5f); // the mesh recentres on its grip, so the anchor is the hand
        if (context.firstPerson()) {
            // This early return still pops, so the pose stack stays balanced.
            if (Binoculars.looking()) {
                pose.popPose(); // the optics stand in for the hand while held up to the eyes
                return;
            }
            if (rocket) {
                pose.translate(-0.28f, 0.20f, 0.47f); // in front, out of the sight line
            } else if (geiger) {
                pose.translate(-0.08f, 0.3f, -0.1f); // down in front of the right shoulder
                pose.scale(1.7f, 1.7f, 1.7f);
                pose.mulPose(Axis.YP.rotationDegrees(155f)); // lamp turned toward the screen
            } else {
                pose.translate(-0.02f, 0.16f, 0.0f); // right side, low
                pose.scale(1.7f, 1.7f, 1.7f);
            }
        } else {
            if (!rocket) pose.scale(2.0f, 2.0f, 2.0f); // readable size; not applied to the launcher
            if (geiger) pose.mulPose(Axis.XP.rotationDegrees(-90f)); // carried flat, screen up
        }
        // These apply to vertices in reverse order: the grip moves to the origin in mesh units, is
        // shrunk 0.01 (100 mesh units per block, so a grip at 20 sits 0.2 blocks out), is turned
        // 180° about Y, then is placed by the transforms above.
        pose.mulPose(Axis.YP.rotationDegrees(180f));
        pose.scale(0.01f, 0.01f, 0.01f);
        var grip = mesh.point("grip");
        pose.translate(-grip.x, -grip.y, -grip.z);
        MeshRenderer.draw(mesh, null, pose, buffers, light, overlay, null);
        pose.popPose();
    }
}
