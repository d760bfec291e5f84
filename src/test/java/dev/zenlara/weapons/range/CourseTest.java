/*
 * Builds a course from the Rig helpers: a station, a zombie target and two pairs of gate posts. It
 * checks that the gates pair up, links two sections to the station with the remote, and programs
 * clock, finish and exposure on the screen. It then walks a runner through both beams. Crossing
 * the first beam starts the clock and raises the section's target, and crossing the second ends
 * the run. A course that is running refuses edits.
 */
package dev.zenlara.weapons.range;

import static dev.zenlara.weapons.range.Rig.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.net.Net;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;

import standin.Game;

/** Courses: gates pair, the remote adds sections, the program sets them, and a runner crossing the beams runs the clock. */
class CourseTest {
    static final BlockPos STATION = new BlockPos(4958, 0, 0), TARGET = new BlockPos(4965, 0, 7);
    /**
     * A and B form one gate along z 4 and C and D form another along z 10, each 6 blocks wide in
     * x.
     */
    static final BlockPos A = new BlockPos(4957, 0, 4), B = new BlockPos(4963, 0, 4), C = new BlockPos(4957, 0, 10), D = new BlockPos(4963, 0, 10);

    static void ticks(int n) {
        for (int i = 0; i < n; i++) Game.tick();
    }

    @Test
    void aRunnerCrossesTheGatesAndTheClockRunsToTheFinish() {
        reset(4960, 0);
        place(ModRegistry.COURSE_STATION_ITEM.get(), STATION);
        place(ModRegistry.TARGETS.get(TargetKind.ZOMBIE).get(), TARGET);
        stand(player.position(), 90);
        for (BlockPos gate : new BlockPos[] { A, B, C, D }) place(ModRegistry.COURSE_GATE_ITEM.get(), gate);
        // B is placed after A and turns west to face it.
        assertEquals(Direction.WEST, level.getBlockState(B).getValue(CourseGateBlock.FACING), "a new post turns to face its mate");
        assertEquals(A, CourseGateBlock.partner(level, B));
        hold(ItemStack.EMPTY);
        // An empty-handed use turns the post, and A then reports that it faces no mate. Three more
        // turns bring it back to paired.
        use(A);
        assertEquals("message.arsenal_of_weapons.range.gate_turned_alone", said());
        for (int i = 0; i < 3; i++) use(A);
        assertEquals("message.arsenal_of_weapons.range.gate_turned_paired", said());

        // Linking creates two sections: one starting at gate A with TARGET, one at gate C.
        link(STATION, A, TARGET, C);
        var course = (CourseStationBlockEntity) level.getBlockEntity(STATION);
        assertEquals(2, course.sections.size());
        assertEquals(List.of(TARGET), course.sections.get(0).targets);

        use(STATION);
        click("gui.arsenal_of_weapons.course.program_button");
        click("gui.arsenal_of_weapons.course.until_down", 0);
        click("gui.arsenal_of_weapons.course.clock", 0);
        click("gui.arsenal_of_weapons.course.finish", 1);
        assertEquals(10, course.sections.get(0).exposure);
        assertEquals(0, course.clockSection());
        assertEquals(1, course.finishSection());
        Game.client.setScreen(null);

        use(STATION);
        click("gui.arsenal_of_weapons.station.start");
        Game.client.setScreen(null);
        assertTrue(course.clockWaiting());
        assertFalse(level.getBlockState(TARGET).getValue(RangeTargetBlock.RAISED));
        CompoundTag edit = new CompoundTag();
        edit.putString("Op", "finish");
        edit.putInt("Section", 1);
        // A finish edit sent by packet while the course runs is ignored.
        PacketDistributor.sendToServer(new Net.SetMachine(STATION, edit, 0));
        assertEquals(1, course.finishSection(), "a running course takes no edits");

        // Standing at x 4960.5 between A and B on z 4 crosses the first beam.
        stand(new Vec3(4960.5, 0, 4.5), 0);
        ticks(1);
        long crossed = level.getGameTime();
        assertFalse(course.clockWaiting());
        assertTrue(level.getBlockState(TARGET).getValue(RangeTargetBlock.RAISED), "crossing a gate raises its section");
        // After 201 more ticks the target has dropped without being hit, which counts one miss.
        ticks(201);
        assertFalse(level.getBlockState(TARGET).getValue(RangeTargetBlock.RAISED), "the exposure ran out");
        assertEquals(1, course.misses());

        // Crossing the C to D beam at z 10 finishes the run on the finish section.
        stand(new Vec3(4960.5, 0, 10.5), 0);
        ticks(1);
        assertTrue(course.finished());
        // The run time is the ticks since the first crossing divided by 20, the number of game
        // ticks in a second.
        assertEquals((level.getGameTime() - crossed) / 20.0, course.seconds(0), 1e-9);
        assertEquals(1, course.misses());
        assertEquals("message.arsenal_of_weapons.range.run", said());
    }
}
