/*
 * Walks one range remote through its uses, checking each step by the key of the last message said
 * to the server player. Before a station is picked, a use is refused. Picking the station stores
 * its position on the stack. Later uses then toggle a target's link, link the scoreboard, and link
 * a whole track from one touched block. A sneak-use in the air forgets the picked station, and
 * breaking the station clears the target's link.
 */
package dev.zenlara.weapons.range;

import static dev.zenlara.weapons.range.Rig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.core.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Half;

import org.junit.jupiter.api.Test;

import standin.Game;

/** The range remote: picking a station and linking targets, a scoreboard and a track, with its messages. */
class RemoteTest {
    @Test
    void theRemotePicksAStationAndLinksWhatItTouches() {
        reset(4920, 0);
        // The player stands at (4920, 0, 0) facing south. The station and board are two and four
        // blocks west, and the zombie is six blocks south.
        BlockPos station = new BlockPos(4918, 0, 0), board = new BlockPos(4916, 0, 0), zombie = new BlockPos(4920, 0, 6);
        place(ModRegistry.RANGE_STATION_ITEM.get(), station);
        place(ModRegistry.RANGE_SCOREBOARD_ITEM.get(), board);
        place(ModRegistry.TARGETS.get(TargetKind.ZOMBIE).get(), zombie);
        // Lays seven top-half track blocks along the z axis at height 3, from z = 2 to z = 8.
        for (int z = 2; z <= 8; z++)
            level.setBlock(new BlockPos(4918, 3, z), ModRegistry.TARGET_TRACK.get().defaultBlockState()
                    .setValue(TargetTrackBlock.AXIS, Direction.Axis.Z).setValue(TargetTrackBlock.HALF, Half.TOP), Block.UPDATE_ALL);
        var range = (RangeStationBlockEntity) level.getBlockEntity(station);
        var target = (TargetBlockEntity) level.getBlockEntity(zombie);

        // hold returns the server-side stack, so the stored station is read from the stack the
        // server changed, not from the client's copy.
        ItemStack remote = hold(ModRegistry.RANGE_REMOTE.get());
        use(zombie);
        assertEquals("message.arsenal_of_weapons.range.none_picked", said());
        use(station);
        assertEquals("message.arsenal_of_weapons.range.picked", said());
        // The REMOTE_STATION component on the stack carries the picked station's position.
        assertEquals(station, remote.get(ModRegistry.REMOTE_STATION.get()).pos());
        assertTrue(Game.client.screen == null, "a held remote does not open the station");

        use(zombie);
        assertEquals("message.arsenal_of_weapons.range.linked", said());
        assertEquals(station, target.station());
        // Using a linked target again toggles the link off.
        use(zombie);
        assertEquals("message.arsenal_of_weapons.range.unlinked", said());
        assertFalse(range.links(zombie));
        // This relinks the zombie, so the break check at the end has a link to clear.
        use(zombie);
        use(board);
        assertEquals("message.arsenal_of_weapons.range.board", said());
        assertTrue(range.hasBoard());
        // The touched block is the middle of the run (z = 5), yet last() is the z = 8 end. The
        // station takes the connected track blocks, not only the touched one.
        use(new BlockPos(4918, 3, 5));
        assertEquals("message.arsenal_of_weapons.range.track_linked", said());
        assertEquals(new BlockPos(4918, 3, 8), range.track(level).last());

        sneak(true);
        // useItem with no block hit is the remote used in the air. Sneaking makes it forget the
        // picked station.
        Game.client.gameMode.useItem(local, InteractionHand.MAIN_HAND);
        sneak(false);
        assertEquals("message.arsenal_of_weapons.range.forgot", said());
        assertFalse(remote.has(ModRegistry.REMOTE_STATION.get()));

        // The station is broken through the server player's game mode, so the block's removal path
        // runs.
        player.gameMode.destroyBlock(station);
        assertNull(target.station(), "a removed station unlinks its targets");
    }
}
