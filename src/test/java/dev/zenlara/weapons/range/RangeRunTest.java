/*
 * Drives range runs end to end and checks the scoreboard rules directly. The first test starts a
 * run from the station screen's buttons. It shoots the no-shoot villager and then the zombie, and
 * checks the run's counts, points and time, its chat message, and that the result reaches both the
 * server's and the client's scoreboard. The second test submits entries straight to the scoreboard
 * to check ranking, the best and last lists, the display that each use steps through, and wiping.
 * Everything goes through Rig's static level and players, so a test must call build before any
 * other step.
 */
package dev.zenlara.weapons.range;

import static dev.zenlara.weapons.range.Rig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.client.StationScreen;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.gun.Gun;
import dev.zenlara.weapons.range.RangeScoreboardBlockEntity.Entry;
import dev.zenlara.weapons.range.RangeScoreboardBlockEntity.Show;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

import standin.Game;

/** Range runs from the station screen, with scoring, fouls and the scoreboard. */
class RangeRunTest {
    /**
     * Set by build and read by screen and the tests, so they hold the positions of whichever row
     * was built last.
     */
    static BlockPos STATION, BOARD, ZOMBIE, VILLAGER;

    /** A station with a scoreboard, a zombie and a villager target, each test on its own row. */
    static RangeStationBlockEntity build(int z) {
        // reset stands the player at (5040, 0, z) facing south. The station and board sit two and
        // four blocks west of the player, and the targets stand six blocks south, in front of the
        // player.
        reset(5040, z);
        STATION = new BlockPos(5038, 0, z);
        BOARD = new BlockPos(5036, 0, z);
        ZOMBIE = new BlockPos(5040, 0, z + 6);
        VILLAGER = new BlockPos(5042, 0, z + 6);
        // place holds each item in turn and uses the block below it, so the main hand ends up
        // holding the last placed item until link empties it.
        place(ModRegistry.RANGE_STATION_ITEM.get(), STATION);
        place(ModRegistry.RANGE_SCOREBOARD_ITEM.get(), BOARD);
        place(ModRegistry.TARGETS.get(TargetKind.ZOMBIE).get(), ZOMBIE);
        place(ModRegistry.TARGETS.get(TargetKind.VILLAGER).get(), VILLAGER);
        // The remote first picks the station, then touches both targets and the board in turn, and
        // the hand is left empty afterwards.
        link(STATION, ZOMBIE, VILLAGER, BOARD);
        // A ClassCastException here means the station block did not get its block entity, and the
        // test fails there.
        return (RangeStationBlockEntity) level.getBlockEntity(STATION);
    }

    /**
     * The hand must be empty, because a held remote picks the station instead of opening it. The
     * screen is closed after the click, so the next use opens a fresh one.
     */
    static void screen(String button) {
        hold(ItemStack.EMPTY);
        use(STATION);
        // click throws an AssertionError when no widget's text carries the key, so a renamed
        // button fails here or on the next line.
        assertInstanceOf(StationScreen.class, Game.client.screen);
        click("gui.arsenal_of_weapons.station." + button);
        Game.client.setScreen(null);
    }

    @Test
    void aRunFromTheScreenScoresFoulsAndReachesTheBoard() {
        RangeStationBlockEntity range = build(100);
        RangeScoreboardBlockEntity board = (RangeScoreboardBlockEntity) level.getBlockEntity(BOARD);
        screen("start");
        assertTrue(range.running());
        long started = level.getGameTime();

        // The point is the centre of the villager's column, 1.1 above its foot. fire then waits
        // the gun's interval plus three ticks.
        fire(Gun.M1911, at(VILLAGER, 1.1));
        assertEquals(1, range.fouls());
        assertTrue(range.running(), "a no-shoot target does not end the run");
        // In TargetTest a hit 2.0 above a zombie's foot counts as a critical, and one AWM hit
        // knocks it down. Knocking down the only shoot target ends the run.
        fire(Gun.AWM, at(ZOMBIE, 2.0));
        assertTrue(range.finished());
        assertEquals(1, range.knockdowns());
        assertEquals(1, range.criticals());
        // The message below shows that the one foul costs 3, so the knockdown and the critical are
        // worth 2 between them: 2 - 3 = -1.
        assertEquals(-1, range.points());
        // The run's time is taken as at least some time but less than the ticks since start
        // divided by 20 ticks per second.
        assertTrue(range.seconds(0) > 0 && range.seconds(0) < (level.getGameTime() - started) / 20.0);
        assertEquals("message.arsenal_of_weapons.range.run_ranked", said());
        // The last chat line spells out the foul penalty that the points above already include.
        assertTrue(player.messages.get(player.messages.size() - 1).getString().contains("1 fouls (-3)"));

        // The board was empty, so this first run ranks first.
        assertEquals(1, range.lastRank());
        Entry run = board.entries().get(0);
        assertEquals("Player", run.name());
        assertEquals(-1, run.points());
        assertEquals(1, run.fouls());
        // The client level's copy of the board must list the same entries, so the board has to
        // send its entries to the client after a run.
        var seen = (RangeScoreboardBlockEntity) Game.client.level.getBlockEntity(BOARD);
        assertEquals(board.entries(), seen.entries(), "the client's board shows the run");

        // A second start raises every target again, including the villager that was shot before.
        screen("start");
        assertTrue(range.running());
        assertTrue(level.getBlockState(VILLAGER).getValue(RangeTargetBlock.RAISED), "the run raises every target");
        screen("stop");
        assertFalse(range.running());
        // board.last() still holds only the finished first run.
        assertEquals(1, board.last().size(), "a stopped run leaves no result");
    }

    @Test
    void theBoardKeepsBestAndLastRanksStepsAndIsWiped() {
        build(160);
        RangeScoreboardBlockEntity board = (RangeScoreboardBlockEntity) level.getBlockEntity(BOARD);
        // Nine players score 10 down to 2 points, all in 100 ticks. The first eight get ranks 1 to
        // 8, and the ninth, P8, gets 0 even though entries keeps it, as the size check below
        // shows.
        for (int i = 0; i < 9; i++)
            assertEquals(i < 8 ? i + 1 : 0, board.submit(new Entry("P" + i, 10 - i, 1, 0, 1, 100, 0, 0, false)));
        // P1 ties P0 at 10 points but takes 50 ticks against 100, so it moves to first and P0
        // drops to second.
        assertEquals(1, board.submit(new Entry("P1", 10, 1, 0, 1, 50, 0, 0, false)), "same points in fewer ticks ranks first");
        // A 1-point run ranks nowhere, so the rank reported is P2's stored best of 8 points, now
        // third behind P1 and P0.
        assertEquals(3, board.submit(new Entry("P2", 1, 1, 0, 1, 50, 0, 0, false)), "a worse run reports the player's best");
        // There are 9 entries after 11 submissions, one per name, so a player's better run
        // replaces the earlier one.
        assertEquals(9, board.entries().size());
        // last keeps every submission, 11 in all.
        assertEquals(11, board.last().size());
        // last is newest first: index 0 is P2's weak run, and index 1 is P1's run that became its
        // best.
        assertFalse(board.last().get(0).best());
        assertTrue(board.last().get(1).best());

        // Each empty-handed use steps the board's display: one use shows LAST, and two more reach
        // BEST.
        hold(ItemStack.EMPTY);
        use(BOARD);
        assertEquals(Show.LAST, board.show());
        use(BOARD);
        use(BOARD);
        assertEquals(Show.BEST, board.show());

        // With no station picked, the remote's use reports none_picked and leaves the display as
        // it was.
        hold(ModRegistry.RANGE_REMOTE.get());
        use(BOARD);
        assertEquals(Show.BEST, board.show(), "a held remote passes the board's own use");
        assertEquals("message.arsenal_of_weapons.range.none_picked", said());
        // A sneak-use with the remote wipes both lists, even though no station is picked.
        sneak(true);
        use(BOARD);
        sneak(false);
        assertTrue(board.entries().isEmpty() && board.last().isEmpty());
        assertEquals("message.arsenal_of_weapons.range.wiped", said());
    }
}
