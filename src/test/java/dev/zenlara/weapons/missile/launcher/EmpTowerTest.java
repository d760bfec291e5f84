/*
 * Exercises the EMP tower: it charges over ticks, and it fires from its screen, from a settings
 * packet, from a redstone edge or from a radar alert. The tests then check what the pulse reaches
 * in each mode. Towers are placed through RadarStationTest.machine with a settings tag, and
 * missiles are spawned directly, flying slowly enough to stay in range. In these tests mode 0
 * stops missiles, mode 1 jams launchers and spares missiles, and mode 2 answers alerts by stopping
 * missiles. charge() ticks until the tower reads full before any test fires it.
 */
package dev.zenlara.weapons.missile.launcher;

import static dev.zenlara.weapons.missile.launcher.CruiseLauncherTest.said;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.missile.MissileEntity;
import dev.zenlara.weapons.missile.Warhead;
import dev.zenlara.weapons.net.Net;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** The EMP tower: charging, firing from its screen, by redstone and on alert, and what its pulse reaches by mode. */
class EmpTowerTest {

    @BeforeEach
    void setUp() {
        Game.start();
        Minecraft.getInstance().setScreen(null);
        Game.player.getInventory().clearContent();
        Game.player.messages.clear();
    }

    @AfterEach
    void tidy() {
        for (Entity e : Game.level.getAllEntities()) if (e instanceof MissileEntity || e instanceof ItemEntity) e.discard();
    }

    /**
     * The tower is placed fresh with this radius, mode and frequency 4621 already applied, as its
     * screen would send them.
     */
    static EmpTowerBlockEntity tower(BlockPos pos, int radius, int mode) {
        CompoundTag settings = new CompoundTag();
        settings.putInt("Radius", radius);
        settings.putInt("Mode", mode);
        settings.putInt("Frequency", 4621);
        return RadarStationTest.machine(pos, ModRegistry.EMP_TOWER.get(), settings);
    }

    /** A missile flying slowly along +x from the point, already past its warm-up after one tick. */
    static MissileEntity flying(double x, double y, double z) {
        // At 0.05 blocks per tick along +x, the missile moves less than a block over the few ticks
        // a test runs. Its target is 200 blocks ahead, so it does not arrive during a test.
        MissileEntity missile = MissileEntity.straight(Game.level, Warhead.CONVENTIONAL, new Vec3(x, y, z), new Vec3(1, 0, 0),
                0.05, new Vec3(x + 200, y, z), 0, 0, null);
        Game.level.addFreshEntity(missile);
        return missile;
    }

    static void charge(EmpTowerBlockEntity tower) {
        // Ticks stop once charge reaches 1, with a bound of chargeTicks() plus 5. The assertion
        // fails if the tower is still not full after that.
        for (int i = 0; i < tower.chargeTicks() + 5 && tower.charge < 1; i++) Game.tick();
        assertEquals(1f, tower.charge);
    }

    @Test
    void chargesThenFiresFromItsScreenKnockingOutMissilesInRadius() {
        BlockPos at = new BlockPos(4000, 0, 900);
        EmpTowerBlockEntity tower = tower(at, 10, 0);
        CruiseLauncherTest.use(at);
        Screen screen = Minecraft.getInstance().screen;
        ((EditBox) screen.children().get(0)).setValue("12");
        List<Button> buttons = screen.children().stream().filter(w -> w instanceof Button).map(w -> (Button) w).toList();
        // The second button is fire. Pressed before charging, it is refused at 0% and still saves
        // the radius of 12.
        buttons.get(1).onPress();
        assertEquals("EMP still charging: 0%", said());
        assertEquals(12, tower.radius);

        int sounds = Game.level.sounds.size();
        charge(tower);
        // Only sounds made since charging began are searched, so an earlier test's charge sound
        // cannot match.
        assertTrue(Game.level.sounds.subList(sounds, Game.level.sounds.size()).stream().anyMatch(s -> s.sound() == SoundEvents.BEACON_POWER_SELECT));
        // the client's copy charges too and spins its coil
        EmpTowerBlockEntity seen = assertInstanceOf(EmpTowerBlockEntity.class, Minecraft.getInstance().level.getBlockEntity(at));
        Game.clientTick();
        assertTrue(seen.spin > 0);

        // near starts 5 blocks east, inside radius 12, and far starts 20 blocks west, outside it.
        MissileEntity near = flying(at.getX() + 5, 8, at.getZ()), far = flying(at.getX() - 20, 8, at.getZ());
        // One tick takes both missiles past their warm-up, so they count as flying.
        Game.tick();
        assertTrue(near.flying() && far.flying());
        CruiseLauncherTest.use(at);
        // use opens a new screen, so its buttons are looked up again.
        buttons = Minecraft.getInstance().screen.children().stream().filter(w -> w instanceof Button).map(w -> (Button) w).toList();
        buttons.get(1).onPress();
        assertEquals("EMP fired, radius 12 blocks", said());
        assertEquals(0f, tower.charge);
        assertFalse(near.flying());
        assertTrue(far.flying());
    }

    @Test
    void redstoneEdgeFiresAndRadarAlertOnlyInMissileModes() {
        BlockPos at = new BlockPos(4000, 0, 940), lever = at.relative(Direction.WEST);
        // Mode 1 is the machines mode used in this test.
        EmpTowerBlockEntity tower = tower(at, 10, 1);
        charge(tower);
        MissileEntity near = flying(at.getX() + 5, 6, at.getZ());
        Game.tick();
        // machines mode never answers an alert
        tower.alert(List.of(near));
        assertEquals(1f, tower.charge);

        Game.level.setBlockAndUpdate(lever, Blocks.LEVER.defaultBlockState());
        // Switching the lever on is a rising edge, which fires the tower and spends its charge.
        CruiseLauncherTest.use(lever);
        assertEquals(0f, tower.charge);
        assertTrue(near.flying(), "a machines pulse spares missiles");
        Game.level.removeBlock(lever, false);

        // A second call places a new tower block at the same spot, with mode 2.
        tower = tower(at, 10, 2);
        charge(tower);
        near = flying(at.getX() + 5, 6, at.getZ());
        Game.tick();
        tower.alert(List.of(near));
        assertEquals(0f, tower.charge);
        assertFalse(near.flying());
    }

    @Test
    void pulseJamsLauncherScreensAndCruiseLaunchersOnlyInMachineModes() {
        BlockPos at = new BlockPos(4000, 0, 980), panel = at.relative(Direction.EAST, 3), cruise = at.relative(Direction.WEST, 3);
        // A tier-1 launcher screen panel with no pad beside it, so it has a refusal of its own to
        // give.
        Game.level.setBlockAndUpdate(panel, LauncherBlock.of(LauncherBlock.Part.SCREEN, 1).defaultBlockState());
        CruiseLauncherTest.place(cruise);
        CruiseLauncherTest.load(cruise, Warhead.CONVENTIONAL);
        EmpTowerBlockEntity tower = tower(at, 10, 0);
        charge(tower);
        // Sending the tower's settings with Machine.ACT fires it, as the screen would.
        PacketDistributor.sendToServer(new Net.SetMachine(at, tower(10, 0), Machine.ACT));
        assertEquals(0f, tower.charge);
        // After a mode 0 pulse the panel gives its usual no-pad refusal, so it was not jammed.
        PacketDistributor.sendToServer(new Net.SetLauncher(panel, 4100, 980, 4622, true));
        assertEquals("No launcher pad next to this panel", said());

        tower = tower(at, 10, 1);
        charge(tower);
        PacketDistributor.sendToServer(new Net.SetMachine(at, tower(10, 1), Machine.ACT));
        PacketDistributor.sendToServer(new Net.SetLauncher(panel, 4100, 980, 4622, true));
        // After a mode 1 pulse the panel reports a 31 second jam, and so does the cruise launcher
        // 3 blocks west.
        assertEquals("Jammed by an EMP for 31 s", said());
        CruiseLauncherTest.send(cruise, 4100, 0, 980, 4622, Machine.ACT);
        assertEquals("Jammed by an EMP for 31 s", said());
        Game.level.removeBlock(panel, false);
        Game.level.removeBlock(cruise, false);
    }

    /**
     * Builds the same settings tag as tower(pos, radius, mode) without placing a block, for firing
     * an existing tower by packet.
     */
    static CompoundTag tower(int radius, int mode) {
        CompoundTag settings = new CompoundTag();
        settings.putInt("Radius", radius);
        settings.putInt("Mode", mode);
        settings.putInt("Frequency", 4621);
        return settings;
    }
}
