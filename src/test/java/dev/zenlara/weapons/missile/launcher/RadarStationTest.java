/*
 * Tests the radar station together with the machines on its frequency. A cruise launcher fires a
 * real missile, and the radar counts a threat only when the missile's aim point lies inside its
 * alarm radius. A threat then raises a redstone signal and sounds the alarm, and it also fires an
 * EMP tower and launches a loaded antiballistic launcher on the same frequency. machine() is the
 * shared helper that places any machine block and applies its settings by packet. The EMP and
 * cruise launcher tests use it as well.
 */
package dev.zenlara.weapons.missile.launcher;

import static dev.zenlara.weapons.missile.launcher.CruiseLauncherTest.load;
import static dev.zenlara.weapons.missile.launcher.CruiseLauncherTest.missiles;
import static dev.zenlara.weapons.missile.launcher.CruiseLauncherTest.place;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.missile.MissileEntity;
import dev.zenlara.weapons.missile.Warhead;
import dev.zenlara.weapons.net.Net;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** The radar station: threats among the missiles it sees, its redstone signal and alarm, and the defence it cues. */
class RadarStationTest {

    @BeforeEach
    void setUp() {
        Game.start();
        Game.player.getInventory().clearContent();
    }

    @AfterEach
    void tidy() {
        for (Entity e : Game.level.getAllEntities()) if (e instanceof MissileEntity) e.discard();
    }

    /** A fresh machine block at pos, set as its screen sends it on closing, with the player beside it. */
    static <T> T machine(BlockPos pos, net.minecraft.world.level.block.Block block, CompoundTag settings) {
        Game.level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        Game.level.setBlockAndUpdate(pos, block.defaultBlockState());
        Game.player.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5, 180, 0);
        // Action 0 applies the settings without triggering the machine.
        PacketDistributor.sendToServer(new Net.SetMachine(pos, settings, 0));
        // The cast to T is unchecked; a block entity of another type fails where the caller
        // assigns the result.
        @SuppressWarnings("unchecked") T entity = (T) Game.level.getBlockEntity(pos);
        return entity;
    }

    static CompoundTag radar(int range, int alarm, int frequency, boolean redstone) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Range", range);
        tag.putInt("Alarm", alarm);
        tag.putInt("Frequency", frequency);
        tag.putBoolean("Redstone", redstone);
        return tag;
    }

    /** Fires a conventional missile from a cruise launcher at pos toward the target. */
    static void attack(BlockPos pos, int x, int y, int z) {
        place(pos);
        load(pos, Warhead.CONVENTIONAL);
        CruiseLauncherTest.send(pos, x, y, z, 4619, Machine.ACT);
    }

    static int signalBeside(BlockPos pos) {
        // The signal is read at the block east of the station.
        return Game.level.getBestNeighborSignal(pos.relative(Direction.EAST));
    }

    @Test
    void incomingMissileIsThreatRaisesSignalAndAlarmFiresTowerAndInterceptor() {
        // The tower sits 6 blocks south of the radar and the defending launcher 4 blocks east, all
        // on frequency 4611.
        BlockPos at = new BlockPos(4100, 0, 300), towerAt = new BlockPos(4100, 0, 306), defenderAt = new BlockPos(4104, 0, 300);
        RadarStationBlockEntity radar = machine(at, ModRegistry.RADAR_STATION.get(), radar(150, 50, 4611, true));
        CompoundTag emp = new CompoundTag();
        emp.putInt("Radius", 40);
        emp.putInt("Frequency", 4611);
        EmpTowerBlockEntity tower = machine(towerAt, ModRegistry.EMP_TOWER.get(), emp);
        CruiseLauncherBlockEntity defender = place(defenderAt);
        load(defenderAt, Warhead.ANTIBALLISTIC);
        // The defender is given a target and frequency 4611 with action 0, so it waits loaded
        // until the radar cues it.
        CruiseLauncherTest.send(defenderAt, 0, 0, 0, 4611, 0);
        // 230 ticks are enough for the tower to reach full charge before any missile appears.
        for (int i = 0; i < 230; i++) Game.tick();
        assertEquals(1f, tower.charge);
        assertEquals(0, radar.threats());

        // The attacker, 30 blocks north of the station, aims 30 blocks south of it. That aim point
        // is inside the 50-block alarm, so the missile is a threat.
        attack(new BlockPos(4100, 0, 270), 4100, 30, 330);
        int sounds = Game.level.sounds.size();
        for (int i = 0; i < 30 && radar.threats() == 0; i++) Game.tick();
        assertEquals(1, radar.threats());
        assertEquals(1, signalBeside(at));
        assertTrue(Game.level.sounds.subList(sounds, Game.level.sounds.size()).stream()
                .anyMatch(s -> s.sound() == ModRegistry.sound("radar_alarm") && s.x() == at.getX() + 0.5));

        MissileEntity incoming = missiles().get(0);
        for (int i = 0; i < 20 && incoming.flying(); i++) Game.tick();
        assertFalse(incoming.flying());
        // The tower fired on the alert, and that pulse used up its charge.
        assertTrue(tower.charge < 0.01f, "the tower's pulse knocked it out");
        assertTrue(defender.missile().isEmpty());
        // The defender's missile has left it and is flying as a hunting interceptor.
        assertTrue(missiles().stream().anyMatch(MissileEntity::hunting), "an interceptor flies");
    }

    @Test
    void onlyImpactsInsideTheAlarmAreThreatsAndTheSignalCanBeOff() {
        BlockPos at = new BlockPos(4100, 0, 600);
        RadarStationBlockEntity radar = machine(at, ModRegistry.RADAR_STATION.get(), radar(150, 20, 4612, true));
        // aimed 60 blocks past the station: seen, but no threat
        attack(new BlockPos(4100, 0, 560), 4100, 30, 660);
        for (int i = 0; i < 20; i++) Game.tick();
        assertEquals(1, radar.contacts.size());
        assertEquals(0, radar.threats());
        assertEquals(0, signalBeside(at));

        // the alarm radius from the screen is held to the range; a threat with redstone off gives no signal
        Game.player.moveTo(at.getX() + 0.5, 0, at.getZ() + 2.5, 180, 0);
        // An alarm of 300 with a range of 10 is stored as 10.
        PacketDistributor.sendToServer(new Net.SetMachine(at, radar(10, 300, 4612, false), 0));
        assertEquals(10, radar.alarm);
        // Now the alarm is 100, so the missile's aim point 60 blocks away becomes a threat.
        // Redstone is off, so the station gives no signal.
        PacketDistributor.sendToServer(new Net.SetMachine(at, radar(150, 100, 4612, false), 0));
        for (int i = 0; i < 4; i++) Game.tick();
        assertEquals(1, radar.threats());
        assertEquals(0, signalBeside(at));
    }
}
