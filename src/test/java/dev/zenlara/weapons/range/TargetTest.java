/*
 * Checks pop-up targets and steel plates against real shots fired through the gun packet. The
 * first test links a zombie pop-up and a steel plate to a running station. It checks that body
 * hits count until the third one knocks the zombie down, that a hit 2.0 up counts a critical, and
 * that one hit drops the plate and, with both targets down, finishes the run. The second test
 * raises a knocked-down target on a rising redstone edge but not on a falling one. The third test
 * sneak-uses a target onto a track at a large game time. It then checks its offset, the client's
 * copy of that offset, and that a shot aimed at the moved position lands.
 */
package dev.zenlara.weapons.range;

import static dev.zenlara.weapons.range.Rig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.gun.Gun;
import dev.zenlara.weapons.net.Net;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import standin.Game;

/** Pop-up targets and steel plates: hits, criticals, knock-downs, redstone raise, riding a track. */
class TargetTest {
    /**
     * Reads the RAISED property from the block state in the server level.
     */
    static boolean raised(BlockPos pos) {
        return level.getBlockState(pos).getValue(RangeTargetBlock.RAISED);
    }

    @Test
    void shotsHitCountCriticalsAndKnockTargetsDown() {
        reset(5000, 0);
        BlockPos station = new BlockPos(4998, 0, 0), zombie = new BlockPos(5000, 0, 6), plate = new BlockPos(5002, 0, 6);
        place(ModRegistry.RANGE_STATION_ITEM.get(), station);
        place(ModRegistry.TARGETS.get(TargetKind.ZOMBIE).get(), zombie);
        place(ModRegistry.TARGETS.get(TargetKind.STEEL).get(), plate);
        // The player faces south when placing, and the target faces north, back toward the player.
        assertEquals(Direction.NORTH, level.getBlockState(zombie).getValue(RangeTargetBlock.FACING));
        link(station, zombie, plate);
        press(station, Net.Station.START, 0);
        RangeStationBlockEntity range = (RangeStationBlockEntity) level.getBlockEntity(station);
        assertTrue(range.running());

        // The centre of the zombie's column, 1.1 above its foot.
        Vec3 body = new Vec3(5000.5, 1.1, 6.5);
        fire(Gun.M1911, body);
        assertTrue(raised(zombie));
        assertEquals(0, range.criticals());
        // At 2.0 up, the hit counts as a critical but still leaves the zombie standing.
        fire(Gun.M1911, new Vec3(5000.5, 2.0, 6.5));
        assertTrue(raised(zombie));
        assertEquals(1, range.criticals());
        // The third M1911 hit knocks the zombie down, so it stands through two.
        fire(Gun.M1911, body);
        assertFalse(raised(zombie));
        assertEquals(1, range.knockdowns());

        // Aimed low on the plate, 0.03 north of its centre toward the player. One hit drops the
        // plate and counts a critical, and with both linked targets down the run is finished.
        fire(Gun.M1911, new Vec3(5002.5, 0.45, 6.47));
        assertFalse(raised(plate));
        assertEquals(2, range.criticals());
        assertTrue(range.finished());
    }

    @Test
    void aRisingRedstoneEdgeRaisesAKnockedDownTarget() {
        reset(5000, 20);
        // The lever is east of the zombie and is set directly, without a station or links, so only
        // redstone and shots act on the target.
        BlockPos zombie = new BlockPos(5000, 0, 26), lever = zombie.east();
        place(ModRegistry.TARGETS.get(TargetKind.ZOMBIE).get(), zombie);
        level.setBlock(lever, Blocks.LEVER.defaultBlockState(), Block.UPDATE_ALL);
        fire(Gun.AWM, new Vec3(5000.5, 1.1, 26.5));
        assertFalse(raised(zombie));

        hold(ItemStack.EMPTY);
        // Switching the lever on powers the target, and that rising edge raises it.
        use(lever);
        assertTrue(raised(zombie));
        fire(Gun.AWM, new Vec3(5000.5, 1.1, 26.5));
        assertFalse(raised(zombie));
        hold(ItemStack.EMPTY);
        // Switching the lever off gives a falling edge, which does not raise the target.
        use(lever);
        assertFalse(raised(zombie), "losing power leaves it down");
    }

    @Test
    void sneakUseSetsAPopUpRidingItsTrack() {
        reset(5000, 40);
        BlockPos zombie = new BlockPos(5000, 0, 46);
        place(ModRegistry.TARGETS.get(TargetKind.ZOMBIE).get(), zombie);
        // Four bottom-half track blocks run along the x axis, west of the target.
        for (int i = 1; i <= 4; i++)
            level.setBlock(zombie.west(i), ModRegistry.TARGET_TRACK.get().defaultBlockState()
                    .setValue(TargetTrackBlock.AXIS, Direction.Axis.X).setValue(TargetTrackBlock.HALF, Half.BOTTOM), Block.UPDATE_ALL);
        hold(ItemStack.EMPTY);
        use(zombie);
        TargetBlockEntity target = (TargetBlockEntity) level.getBlockEntity(zombie);
        assertEquals(0, target.speed(), "a plain use does nothing");

        // An old world: past 2^26 ticks a float holds only every eighth tick.
        level.setGameTime((1L << 26) + 3);
        sneak(true);
        use(zombie);
        sneak(false);
        assertEquals("message.arsenal_of_weapons.range.ride", said());
        assertEquals(1, target.speed());
        // run equals the four track blocks laid above.
        assertEquals(4, target.run());
        for (int i = 0; i < 20; i++) Game.tick();
        Vec3 off = target.offset(level.getGameTime());
        // After 20 ticks the target is 1.5 blocks west of its block, along the track.
        assertEquals(-1.5, off.x, 1e-4);
        var seen = (TargetBlockEntity) Game.client.level.getBlockEntity(zombie);
        // The client computes the same offset from the same game time, using only what the update
        // tag carried.
        assertEquals(off, seen.offset(level.getGameTime()), "the client learns the motion from the update tag");

        // The aim adds the current x offset to the block's centre. A hit here shows that hit
        // detection uses the moved position.
        fire(Gun.AWM, new Vec3(5000.5 + target.offset(level.getGameTime()).x, 1.1, 46.5));
        assertFalse(raised(zombie), "the shot meets the target where it has ridden to");
    }
}
