/*
 * Opens each of the mod's block screens by right-clicking a placed block through the client game
 * mode, then drives it as a player would: reading rendered text, clicking widgets by label and
 * typing into edit boxes through key events. Results are checked on the server block entity, in
 * the last SetMachine payload sent, and in messages the server player received. Each test places
 * its blocks at their own x, and setUp clears inventories, messages and any open screen first.
 */
package dev.zenlara.weapons.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.missile.launcher.CruiseLauncherBlockEntity;
import dev.zenlara.weapons.missile.launcher.EmpTowerBlockEntity;
import dev.zenlara.weapons.missile.launcher.LauncherBlock;
import dev.zenlara.weapons.missile.launcher.LauncherScreenBlockEntity;
import dev.zenlara.weapons.missile.launcher.RadarStationBlockEntity;
import dev.zenlara.weapons.net.Net;
import dev.zenlara.weapons.range.CourseStationBlockEntity;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** Each screen opens from its start, shows its block entity's values, and its buttons and fields reach the server. */
class ScreenTest {
    private final Minecraft mc = Minecraft.getInstance();

    @BeforeEach
    void setUp() {
        Game.start();
        mc.setScreen(null);
        Game.player.closeContainer();
        for (Player p : new Player[] {Game.player, mc.player}) {
            p.getInventory().clearContent();
            p.getInventory().selected = 0;
            p.messages.clear();
        }
    }

    /** Stands both players just south of the spot and puts the block there, which reaches the client. */
    private <T extends BlockEntity> T place(BlockPos pos, Block block) {
        // Standing three blocks south at yaw 180 faces north toward the block, matching the south
        // face that use hits.
        for (Player p : new Player[] {Game.player, mc.player}) p.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 3.5, 180, 0);
        Game.level.setBlockAndUpdate(pos, block.defaultBlockState());
        // The cast is unchecked; T comes from the caller's assignment, so a wrong block type fails
        // with ClassCastException there.
        @SuppressWarnings("unchecked") T entity = (T) Game.level.getBlockEntity(pos);
        return entity;
    }

    /** A right click on the block through the client's game mode. */
    private void use(BlockPos pos) {
        // The hit is on the block's south face at its centre, toward the players standing south of
        // it.
        mc.gameMode.useItemOn(mc.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.SOUTH, pos, false));
    }

    private List<String> shown() {
        return mc.renderFrame(0).texts.stream().map(t -> t.text()).toList();
    }

    private static String text(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    private void click(String label) {
        // Takes the first child whose label matches exactly; a missing label fails with that label
        // as the message.
        AbstractWidget w = mc.screen.children().stream().filter(c -> c.getMessage().getString().equals(label)).findFirst().orElseThrow(() -> new AssertionError(label));
        // Clicking one pixel inside the top-left corner with button 0 goes through the screen's
        // own click handling.
        mc.screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0);
    }

    private List<EditBox> fields() {
        return mc.screen.children().stream().filter(c -> c instanceof EditBox).map(c -> (EditBox) c).toList();
    }

    /** Clears a field by backspace and types into it, as the keyboard does. */
    private void type(EditBox box, String text) {
        mc.screen.mouseClicked(box.getX() + 1, box.getY() + 1, 0);
        while (!box.getValue().isEmpty()) mc.screen.keyPressed(259, 0, 0);
        // Each character goes through charTyped, so the field's own filter applies to what is
        // typed.
        for (char c : text.toCharArray()) mc.screen.charTyped(c, 0);
    }

    private static Net.SetMachine lastSet() {
        // reduce keeps the last SetMachine in DELIVERED, so earlier packets in the same test do
        // not affect the check.
        return (Net.SetMachine) PacketDistributor.DELIVERED.stream().filter(p -> p instanceof Net.SetMachine).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void gunBenchAndFitting() {
        BlockPos at = new BlockPos(7000, 64, 20);
        place(at, ModRegistry.GUN_BENCH.get());
        use(at);
        GunBenchScreen bench = assertInstanceOf(GunBenchScreen.class, mc.screen);
        assertTrue(shown().contains(text("container.arsenal_of_weapons.gun_bench")));
        // The attachments tab lists its recipes; assemble in creative makes the selected one.
        click(text("gui.arsenal_of_weapons.tab_attachments"));
        Game.player.getAbilities().instabuild = true;
        mc.player.getAbilities().instabuild = true;
        mc.screen.tick();
        // Summing every slot's count before and after shows exactly one new item from the assemble
        // click.
        int before = Game.player.getInventory().items.stream().mapToInt(ItemStack::getCount).sum();
        click(text("gui.arsenal_of_weapons.assemble"));
        assertTrue(bench.selected >= 0);
        assertEquals(before + 1, Game.player.getInventory().items.stream().mapToInt(ItemStack::getCount).sum());
        // Creative is switched off again on both sides before the fitting screen is opened.
        Game.player.getAbilities().instabuild = false;
        mc.player.getAbilities().instabuild = false;

        // Fit opens the fitting screen, which leads back to the bench.
        click(text("gui.arsenal_of_weapons.fit"));
        assertInstanceOf(FittingScreen.class, mc.screen);
        click(text("gui.arsenal_of_weapons.back"));
        assertInstanceOf(GunBenchScreen.class, mc.screen);
    }

    @Test
    void launchScreen() {
        BlockPos at = new BlockPos(7010, 64, 20);
        // set fills the three fields in order; the first and last are targetX and frequency, as
        // the checks below read them.
        LauncherScreenBlockEntity screen = place(at, LauncherBlock.of(LauncherBlock.Part.SCREEN, 2));
        screen.set(120, -40, 7);
        use(at);
        assertInstanceOf(LaunchScreen.class, mc.screen);
        assertEquals(List.of("120", "-40", "7"), fields().stream().map(EditBox::getValue).toList());
        type(fields().get(0), "-300");
        // Escape keeps the settings without launching.
        mc.screen.keyPressed(256, 0, 0);
        assertNull(mc.screen);
        // The block entity is the server's, so the typed value has reached the server.
        assertEquals(-300, screen.targetX);
        assertEquals(7, screen.frequency);
        // The launch button sends the launch; with no pad nothing flies, and the player is told.
        use(at);
        click(text("gui.arsenal_of_weapons.launcher.launch"));
        assertNull(mc.screen);
        // setUp cleared the messages, so exactly one means the launch produced one notice.
        assertEquals(1, Game.player.messages.size());
    }

    @Test
    void machineScreens() {
        BlockPos cruiseAt = new BlockPos(7020, 64, 20);
        CruiseLauncherBlockEntity cruise = place(cruiseAt, ModRegistry.CRUISE_LAUNCHER.get());
        cruise.setTarget(50, 70, -90);
        cruise.setFrequency(3);
        use(cruiseAt);
        // Four fields: target x, y and z, then the frequency, in the order setTarget and
        // setFrequency filled them.
        assertEquals(List.of("50", "70", "-90", "3"), fields().stream().map(EditBox::getValue).toList());
        assertTrue(shown().contains(text("gui.arsenal_of_weapons.cruise_launcher.empty")));
        // Field 1 is the y target; after the launch cruise.targetY reads 80, so launching also
        // saved the fields.
        type(fields().get(1), "80");
        click(text("gui.arsenal_of_weapons.launcher.launch"));
        // The last SetMachine carries action 1 here, and 0 for the radar's Escape save below.
        assertEquals(1, lastSet().action());
        assertEquals(80, cruise.targetY);
        assertEquals(1, Game.player.messages.size());

        BlockPos radarAt = new BlockPos(7030, 64, 20);
        RadarStationBlockEntity radar = place(radarAt, ModRegistry.RADAR_STATION.get());
        use(radarAt);
        // The radar opens with 150, 50 and 0; the 150 is the range that holds the alarm below.
        assertEquals(List.of("150", "50", "0"), fields().stream().map(EditBox::getValue).toList());
        assertTrue(shown().contains(text("gui.arsenal_of_weapons.radar.clear", 0)));
        // 400 goes into field 1, the alarm, above the 150 range, so it ends up held at 150.
        type(fields().get(1), "400");
        click(text("gui.arsenal_of_weapons.radar.redstone_on"));
        mc.screen.keyPressed(256, 0, 0);
        assertEquals(0, lastSet().action());
        assertFalse(radar.redstone);
        // The alarm cannot reach past the range.
        assertEquals(150, radar.alarm);

        BlockPos empAt = new BlockPos(7040, 64, 20);
        EmpTowerBlockEntity emp = place(empAt, ModRegistry.EMP_TOWER.get());
        use(empAt);
        assertTrue(shown().contains(text("gui.arsenal_of_weapons.emp_tower.charging", 0)));
        // Clicking missiles then machines leaves the tower on BOTH, as the check after firing
        // shows.
        click(text("gui.arsenal_of_weapons.emp_tower.mode.missiles"));
        click(text("gui.arsenal_of_weapons.emp_tower.mode.machines"));
        click(text("gui.arsenal_of_weapons.emp_tower.fire"));
        // Firing closes the screen.
        assertNull(mc.screen);
        assertEquals(EmpTowerBlockEntity.Mode.BOTH, emp.mode);
        assertEquals(1, lastSet().action());
    }

    @Test
    void stationAndCourseProgram() {
        BlockPos laneAt = new BlockPos(7050, 64, 20);
        place(laneAt, ModRegistry.RANGE_STATION.get());
        use(laneAt);
        assertInstanceOf(StationScreen.class, mc.screen);
        assertTrue(shown().contains(text("gui.arsenal_of_weapons.station.course", 0)));
        click(text("gui.arsenal_of_weapons.station.start"));
        // The last payload is the START packet for this block and course 0.
        assertEquals(new Net.Station(laneAt, Net.Station.START, 0), PacketDistributor.DELIVERED.get(PacketDistributor.DELIVERED.size() - 1));
        // No targets stand on the lane, so the server's first message is the no_targets notice.
        assertEquals(text("message.arsenal_of_weapons.range.no_targets"), Game.player.messages.get(0).getString());

        BlockPos courseAt = new BlockPos(7060, 64, 20);
        CourseStationBlockEntity course = place(courseAt, ModRegistry.COURSE_STATION.get());
        // One section three blocks east, so the course line reads 0 and 1.
        course.addSection(courseAt.east(3));
        use(courseAt);
        assertTrue(shown().contains(text("gui.arsenal_of_weapons.course.line", 0, 1)));
        click(text("gui.arsenal_of_weapons.course.program_button"));
        Screen program = mc.screen;
        // The program panel opens as its own screen, not the station screen.
        assertFalse(program instanceof StationScreen);
        click(text("gui.arsenal_of_weapons.course.finish"));
        // Finish marks the first section on the server block entity.
        assertTrue(course.sections.get(0).finish);
        // The panel rebuilds its rows once the station's change reaches the client.
        Game.clientTick();
        // After the tick, a row starting with a check mark shows the finished section.
        assertTrue(mc.screen.children().stream().anyMatch(w -> w.getMessage().getString().startsWith("✔")));
    }
}
