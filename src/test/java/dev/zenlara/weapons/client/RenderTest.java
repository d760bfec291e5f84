/*
 * Draws every block entity, entity and item the mod registers through its client renderer into
 * fresh buffers and counts vertices, then checks mesh caching, reload and the binary mesh reader.
 * draw returns two counts, the total vertices and those in the solid mesh type for the placeholder
 * texture, so a renderer can be seen to draw something yet no mesh. One Game.start in BeforeAll
 * serves the whole class, so blocks placed by one test stay in the level.
 */
package dev.zenlara.weapons.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.logging.LogUtils;

import dev.zenlara.weapons.client.mesh.Mesh;
import dev.zenlara.weapons.client.mesh.MeshRenderTypes;
import dev.zenlara.weapons.client.mesh.MeshTexture;
import dev.zenlara.weapons.client.mesh.Meshes;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.range.HangingTarget;
import dev.zenlara.weapons.range.PaperFace;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

/** Every registered renderer draws its subject into the stand-in's buffers; meshes load, and a missing one is logged once. */
class RenderTest {
    /**
     * draw counts vertices in the solid mesh type for this texture as the sign that a mesh was
     * drawn.
     */
    private static final ResourceLocation PLACEHOLDER = ResourceLocation.parse("arsenal_of_weapons:textures/mesh/placeholder.png");
    private final Minecraft mc = Minecraft.getInstance();

    @BeforeAll
    static void start() {
        Game.start();
    }

    /** Runs a drawing into fresh buffers; returns the vertices taken by all render types, and by the placeholder mesh's. */
    private static int[] draw(Consumer<MultiBufferSource.BufferSource> drawing) {
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        drawing.accept(buffers);
        // The batch is ended before counting, so every pending vertex is included in drawn.
        buffers.endBatch();
        return new int[] {buffers.drawn.values().stream().mapToInt(Integer::intValue).sum(), buffers.vertices(MeshRenderTypes.solid(PLACEHOLDER))};
    }

    @Test
    void everyRegisteredRendererDraws() {
        // Both players go near x 7200, close to the blocks and entities placed below.
        for (var p : new net.minecraft.world.entity.player.Player[] {Game.player, mc.player}) p.moveTo(7200.5, 64, 0.5, 0, 0);
        mc.renderFrame(0);
        List<String> blank = new ArrayList<>(), noMesh = new ArrayList<>();
        Set<BlockEntityType<?>> blockEntities = new HashSet<>();
        int entities = 0, items = 0;
        // x steps by three before each placement, so the first block goes at 7193 and each has its
        // own spot.
        int x = 7190;
        for (var holder : ModRegistry.BLOCK_ENTITIES.getEntries()) {
            BlockEntityType<?> type = holder.get();
            for (var block : type.getValidBlocks()) {
                BlockPos pos = new BlockPos(x += 3, 64, 12);
                Game.level.setBlockAndUpdate(pos, block.defaultBlockState());
                // The block entity is read from the client level, as the renderer would see it.
                BlockEntity be = mc.level.getBlockEntity(pos);
                BlockEntityRenderer<BlockEntity> renderer = mc.getBlockEntityRenderDispatcher().getRenderer(be);
                // Types without a renderer are skipped and not counted, so the 12 checked below
                // are types that do render.
                if (renderer == null) continue;
                blockEntities.add(type);
                int[] n = draw(b -> renderer.render(be, 0, new PoseStack(), b, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY));
                if (n[0] == 0) blank.add(block.toString());
                if (n[1] == 0) noMesh.add(block.toString());
            }
        }
        for (var holder : ModRegistry.ENTITIES.getEntries()) {
            // A moving subject, and a hanging sheet with its paper.
            Entity made = holder.get() == ModRegistry.HANGING_TARGET.get()
                    ? new HangingTarget(Game.level, new BlockPos(7200, 66, 12), Direction.SOUTH, new ItemStack(ModRegistry.PAPER_TARGETS.get(PaperFace.BULLSEYE).get()))
                    : ((EntityType<?>) holder.get()).create(Game.level);
            made.moveTo(7200.5, 66, 12.5, 0, 0);
            made.setDeltaMovement(0, 0, 1);
            Game.level.addFreshEntity(made);
            // The client copy, found by id, is the one rendered.
            Entity copy = mc.level.getEntity(made.getId());
            var renderer = mc.getEntityRenderDispatcher().getRenderer(copy);
            if (renderer != null) {
                entities++;
                int[] n = draw(b -> renderer.render(copy, 0, 0, new PoseStack(), b, LightTexture.FULL_BRIGHT));
                if (n[0] == 0) blank.add(holder.getId().toString());
                if (n[1] == 0) noMesh.add(holder.getId().getPath());
            }
            // Each entity is discarded before the next, so they do not pile up in the shared
            // level.
            made.discard();
        }
        for (var holder : ModRegistry.ITEMS.getEntries()) {
            ItemStack stack = new ItemStack(holder.get());
            // Only items with a custom renderer are drawn; the rest are skipped and not counted.
            var renderer = IClientItemExtensions.of(stack.getItem()).getCustomRenderer();
            if (renderer == null) continue;
            items++;
            int[] n = draw(b -> renderer.renderByItem(stack, ItemDisplayContext.GUI, new PoseStack(), b, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY));
            if (n[0] == 0) blank.add(holder.getId().toString());
            if (n[1] == 0) noMesh.add(holder.getId().getPath());
        }
        // blank names every subject that drew no vertices at all.
        assertEquals(List.of(), blank);
        // Twelve block entity types, seven entity types and more than forty items are the sizes
        // this test expects; a new registration changes them.
        assertEquals(12, blockEntities.size());
        assertEquals(7, entities);
        assertTrue(items > 40, "items " + items);
        // All but the bolt, the fragment, the red matter cloud and the paper sheets draw a mesh.
        assertEquals(List.of("ray_bolt", "fragment", "red_matter", "hanging_target", "bullseye_target", "silhouette_target"), noMesh);
    }

    @Test
    void meshesLoadAndAMissingOneIsLoggedOnce() {
        Mesh gun = Meshes.get(Meshes.id("gun", "ar15"));
        assertNotNull(gun);
        // A second lookup returns the same instance, so loaded meshes are cached.
        assertSame(gun, Meshes.get(Meshes.id("gun", "ar15")));
        // The test mesh has one triangle, a grip point and a non-empty mag part.
        assertEquals(1, gun.triangles);
        assertTrue(gun.hasPoint("grip") && gun.part("mag") > 0);
        // After the mesh loads, the texture manager holds the placeholder texture as a
        // MeshTexture.
        assertInstanceOf(MeshTexture.class, mc.getTextureManager().getTexture(PLACEHOLDER, null));

        // The log is cleared so only this test's errors are counted.
        LogUtils.LOGGED.clear();
        ResourceLocation missing = Meshes.id("gun", "no_such_gun");
        assertNull(Meshes.get(missing));
        // The second miss logs nothing more, so the count below stays at one.
        assertNull(Meshes.get(missing));
        assertEquals(1, LogUtils.LOGGED.stream().filter(l -> l.startsWith("ERROR Missing mesh " + missing)).count());
        // A resource reload forgets every mesh, so they load afresh.
        mc.reloadResourcePacks();
        assertNotSame(gun, Meshes.get(Meshes.id("gun", "ar15")));
        assertNull(Meshes.get(missing));
        // After the reload the miss is logged once more, two in all.
        assertEquals(2, LogUtils.LOGGED.stream().filter(l -> l.startsWith("ERROR Missing mesh " + missing)).count());
    }

    @Test
    void malformedMeshesAreRefused() {
        // The letters GMSH followed by a byte of 1; a three-byte stream, and the same letters with
        // a 2, are both refused below.
        byte[] header = {'G', 'M', 'S', 'H', 1};
        assertThrows(IOException.class, () -> Mesh.read(new ByteArrayInputStream(new byte[] {'G', 'M', 'S'})));
        assertThrows(IOException.class, () -> Mesh.read(new ByteArrayInputStream(new byte[] {'G', 'M', 'S', 'H', 2})));
        // A right header followed by too little is refused too.
        assertThrows(IOException.class, () -> Mesh.read(new ByteArrayInputStream(header)));
    }
}
