/*
 * Tests paper targets through the Rig helpers. On a lane, a sheet clipped to a ceiling track rides
 * a carrier that the station's screen sends out, positions by distance and height, and recalls,
 * and shots leave holes on the sheet it carries. On a wall, a sheet hangs as an entity, is seen on
 * the client with its face, and drops back as an item when struck.
 */
package dev.zenlara.weapons.range;

import static dev.zenlara.weapons.range.Rig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.client.StationScreen;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.gun.Gun;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Game;

/** The paper lane: clipping, sending, recalling, distance, height and holes; paper hung on a wall. */
class PaperLaneTest {
    static void ticks(int n) {
        for (int i = 0; i < n; i++) Game.tick();
    }

    static void assertAt(double x, double y, double z, TargetCarrier carrier) {
        assertTrue(carrier.position().distanceTo(new Vec3(x, y, z)) < 1e-3, "carrier at " + carrier.position());
    }

    @Test
    void aSheetRidesTheLaneAndTakesHoles() {
        reset(5081, 0);
        BlockPos station = new BlockPos(5080, 0, 2);
        place(ModRegistry.RANGE_STATION_ITEM.get(), station);
        // Eleven top-half track blocks run along z from 4 to 14 at y 3.
        for (int z = 4; z <= 14; z++)
            level.setBlock(new BlockPos(5080, 3, z), ModRegistry.TARGET_TRACK.get().defaultBlockState()
                    .setValue(TargetTrackBlock.AXIS, Direction.Axis.Z).setValue(TargetTrackBlock.HALF, Half.TOP), Block.UPDATE_ALL);
        ItemStack sheets = hold(new ItemStack(ModRegistry.PAPER_TARGETS.get(PaperFace.BULLSEYE).get(), 2));
        // Clipping takes one sheet of the two and puts a carrier at the track's near end, z 4.5, y
        // 1.05.
        use(new BlockPos(5080, 3, 9));
        assertEquals("message.arsenal_of_weapons.range.clipped", said());
        assertEquals(1, sheets.getCount());
        TargetCarrier carrier = level.getEntitiesOfClass(TargetCarrier.class, new AABB(station).inflate(16)).get(0);
        assertAt(5080.5, 1.05, 4.5, carrier);
        var seen = (TargetCarrier) Game.client.level.getEntity(carrier.getId());
        assertInstanceOf(PaperTargetItem.class, seen.paper().getItem(), "the client sees the sheet");

        hold(ItemStack.EMPTY);
        use(station);
        assertInstanceOf(StationScreen.class, Game.client.screen);
        click("gui.arsenal_of_weapons.station.send");
        // send drives the carrier to the far end, z 14.5, within 45 ticks.
        ticks(45);
        assertAt(5080.5, 1.05, 14.5, carrier);
        hold(sheets);
        // With the carrier out, the sheet cannot be clipped on.
        use(new BlockPos(5080, 3, 9));
        assertEquals("message.arsenal_of_weapons.range.carrier_out", said());

        // The lane runs from z 4.5 to 14.5, so distance 0.4 gives 4.5 + 0.4 × 10 = 8.5.
        slide("gui.arsenal_of_weapons.station.distance", 0.4);
        ticks(30);
        assertAt(5080.5, 1.05, 8.5, carrier);
        // The height slider moves the carrier from y 1.05 to 2.05 with no ticks in between.
        slide("gui.arsenal_of_weapons.station.height", 20 / 26.0);
        assertAt(5080.5, 2.05, 8.5, carrier);

        // A shot at the sheet's centre leaves one hole near (0.5, 0.5), with a size of 0.027 for
        // this gun.
        fire(Gun.M1911, new Vec3(5080.5, 2.5, 8.5));
        List<PaperFace.Hole> holes = PaperTargetItem.holes(carrier.paper());
        assertEquals(1, holes.size());
        assertEquals(0.5, holes.get(0).x(), 0.15);
        assertEquals(0.5, holes.get(0).y(), 0.15);
        assertEquals(0.027f, holes.get(0).size(), 1e-6);

        Game.client.setScreen(null);
        hold(ItemStack.EMPTY);
        use(station);
        click("gui.arsenal_of_weapons.station.recall");
        ticks(30);
        // Recall brings the carrier back within 0.05 of its home before the sheet is taken off.
        assertTrue(carrier.home(0.05));
        carrier.interact(player, InteractionHand.MAIN_HAND);
        assertEquals(1, PaperTargetItem.holes(player.getMainHandItem()).size(), "the sheet comes off with its holes");
        Game.client.setScreen(null);
        carrier.discard();
    }

    @Test
    void paperHangsOnAWallAndComesBackWhenBroken() {
        reset(5081, 40);
        BlockPos wall = new BlockPos(5080, 0, 45);
        level.setBlock(wall, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        ItemStack sheet = hold(new ItemStack(ModRegistry.PAPER_TARGETS.get(PaperFace.SILHOUETTE).get()));
        // Using the top face of the floor block below the wall keeps the sheet in hand.
        use(wall.below(), Direction.UP);
        assertEquals(1, sheet.getCount(), "paper does not lie on floors");
        use(wall, Direction.NORTH);
        assertTrue(sheet.isEmpty());
        AABB near = new AABB(wall).inflate(2);
        HangingTarget hanging = level.getEntitiesOfClass(HangingTarget.class, near).get(0);
        // The hanging target sits in the block north of the wall, on the face that was used.
        assertEquals(wall.north(), hanging.getPos());
        var seen = (HangingTarget) Game.client.level.getEntity(hanging.getId());
        assertEquals(Direction.NORTH, seen.getDirection());
        assertEquals(PaperFace.SILHOUETTE, seen.face());

        // One attack removes the hanging target and drops its sheet as an item.
        player.attack(hanging);
        assertTrue(hanging.isRemoved());
        ItemEntity drop = level.getEntitiesOfClass(ItemEntity.class, near).get(0);
        assertEquals(ModRegistry.PAPER_TARGETS.get(PaperFace.SILHOUETTE).get(), drop.getItem().getItem());
        drop.discard();
    }
}
