/*
 * Exercises the cruise launcher block through Game, which drives a server level, a client level
 * and one player. The static helpers are shared with the other launcher tests: place makes a fresh
 * launcher and puts the player south of it, load puts a missile in by right-click, send delivers
 * the screen's settings packet, and said reads the latest chat line. setUp and tidy reset the
 * player, the config and the missile and item entities around every test. Each test uses its own
 * block position, so blocks a test leaves behind sit away from the others.
 */
package dev.zenlara.weapons.missile.launcher;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.core.Config;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.missile.MissileEntity;
import dev.zenlara.weapons.missile.Warhead;
import dev.zenlara.weapons.net.Net;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** The cruise launcher: loaded by hand, set on its screen, turned and fired straight at its target, or refused. */
class CruiseLauncherTest {

    @BeforeEach
    void setUp() {
        Game.start();
        // Closing any open screen means a screen read after use() can only be one that this test
        // opened.
        Minecraft.getInstance().setScreen(null);
        Game.player.getInventory().clearContent();
        // load writes slot 0, so slot 0 must be the selected slot for the missile to be in the
        // main hand.
        Game.player.getInventory().selected = 0;
        // said() reads the newest message, so clearing stops it from returning one left over from
        // an earlier test.
        Game.player.messages.clear();
    }

    @AfterEach
    void tidy() {
        // The disabled-warhead list is server config, so one set in a test would otherwise refuse
        // launches in later tests.
        Config.DISABLED_WARHEADS.set(List.of());
        for (Entity e : Game.level.getAllEntities()) if (e instanceof MissileEntity || e instanceof ItemEntity) e.discard();
    }

    /** A fresh launcher at pos, the player standing three blocks south of it. */
    static CruiseLauncherBlockEntity place(BlockPos pos) {
        // Setting air first removes whatever block is at pos, so the launcher placed next gets a
        // new block entity with no missile or settings from before.
        Game.level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        Game.level.setBlockAndUpdate(pos, ModRegistry.CRUISE_LAUNCHER.get().defaultBlockState());
        // At yaw 180 the player faces north (-z), back toward the block three blocks away.
        Game.player.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 3.5, 180, 0);
        return (CruiseLauncherBlockEntity) Game.level.getBlockEntity(pos);
    }

    static ItemStack missile(Warhead warhead) {
        return new ItemStack(ModRegistry.MISSILES.get(warhead).get());
    }

    /** A right click on the block with whatever is in the main hand. */
    static void use(BlockPos pos) {
        // The hit lands on the block's south face at its centre, the side the player stands on
        // after place.
        Game.player.gameMode.useItemOn(Game.player, Game.level, Game.player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.SOUTH, pos, false));
    }

    /** Loads the missile by hand, as a player does. */
    static void load(BlockPos pos, Warhead warhead) {
        Game.player.getInventory().setItem(0, missile(warhead));
        use(pos);
        // With the inventory emptied, the next use(pos) is made with an empty hand, which in these
        // tests opens the screen.
        Game.player.getInventory().clearContent();
    }

    /** Sends the cruise screen's settings as its launch button does. */
    static void send(BlockPos pos, int x, int y, int z, int frequency, int action) {
        CompoundTag settings = new CompoundTag();
        settings.putInt("X", x);
        settings.putInt("Y", y);
        settings.putInt("Z", z);
        settings.putInt("Frequency", frequency);
        // Action Machine.ACT stores the settings and tries to fire. Action 0 only stores them, and
        // risingRedstoneEdgeLaunchesOnce checks that this does not launch.
        PacketDistributor.sendToServer(new Net.SetMachine(pos, settings, action));
    }

    static List<MissileEntity> missiles() {
        List<MissileEntity> out = new ArrayList<>();
        for (Entity e : Game.level.getAllEntities()) if (e instanceof MissileEntity m) out.add(m);
        return out;
    }

    static String said() {
        // Returns the text of the last message received; the tests call it only after an action
        // that replies.
        return Game.player.messages.get(Game.player.messages.size() - 1).getString();
    }

    @Test
    void screenSetsTargetThenLaunchTurnsAndFliesStraightToIt() {
        BlockPos at = new BlockPos(4000, 0, 0);
        CruiseLauncherBlockEntity launcher = place(at);
        load(at, Warhead.CONVENTIONAL);
        assertEquals(ModRegistry.MISSILES.get(Warhead.CONVENTIONAL).get(), launcher.missile().getItem());

        use(at);
        var screen = Minecraft.getInstance().screen;
        assertNotNull(screen);
        // The four boxes are filled in screen order as X, Y and Z of the target, then the
        // frequency.
        List<EditBox> boxes = screen.children().stream().filter(w -> w instanceof EditBox).map(w -> (EditBox) w).toList();
        boxes.get(0).setValue("4100");
        boxes.get(1).setValue("0");
        boxes.get(2).setValue("0");
        boxes.get(3).setValue("4601");
        // The first Button among the children is the one treated as launch.
        Button launch = (Button) screen.children().stream().filter(w -> w instanceof Button).findFirst().orElseThrow();
        // Clicking one pixel inside the button's corner with mouse button 0 goes through the
        // screen's own click handling rather than calling onPress directly.
        screen.mouseClicked(launch.getX() + 1, launch.getY() + 1, 0);

        assertEquals(4100, launcher.targetX);
        assertEquals(4601, launcher.frequency);
        assertTrue(LauncherSites.of(Game.level).tunedTo(4601).contains(at));
        assertEquals("Turning to the target...", said());
        // the client turns its own copy of the turret
        var seen = (CruiseLauncherBlockEntity) Minecraft.getInstance().level.getBlockEntity(at);
        // One client tick turns the client's copy 4.5 degrees. At that rate the turn to the 90
        // degree yaw of a target due +x takes 20 ticks, inside the 40-tick wait below.
        Game.clientTick();
        assertEquals(4.5f, seen.yaw, 0.01f);

        for (int i = 0; i < 40 && missiles().isEmpty(); i++) Game.tick();
        assertEquals(1, missiles().size());
        assertEquals(90, launcher.yaw, 0.5);
        assertTrue(launcher.missile().isEmpty());
        assertTrue(said().endsWith("launched at 4100, 0, 0"), said());

        // every tick of its flight the missile's tail keeps to the line from where it started to the target
        MissileEntity flying = missiles().get(0);
        // The target is the centre of the target block, and line is the unit direction from the
        // launch point toward it.
        Vec3 start = flying.position(), target = new Vec3(4100.5, 0.5, 0.5), line = target.subtract(start).normalize();
        for (int i = 0; i < 100 && !flying.isRemoved(); i++) {
            Game.tick();
            Vec3 off = flying.position().subtract(start);
            // off minus its projection on line is the sideways part of the offset. It must stay
            // under half a block on every tick.
            assertTrue(off.subtract(line.scale(off.dot(line))).length() < 0.5, "off the line at " + flying.position());
        }
        assertTrue(flying.isRemoved());
        // The blast counts only if an explosion sound is heard within 3 blocks of the target
        // centre.
        assertTrue(Game.level.sounds.stream().anyMatch(s -> s.sound() == SoundEvents.GENERIC_EXPLODE.value()
                && new Vec3(s.x(), s.y(), s.z()).distanceTo(target) < 3), "no blast at the target"); // within a tick of flight
    }

    @Test
    void refusalsKeepTheMissileAndSayWhy() {
        BlockPos at = new BlockPos(4000, 0, -40);
        CruiseLauncherBlockEntity launcher = place(at);
        // Nothing has been loaded yet, so the first refusal is the empty launcher.
        send(at, 4100, 0, -40, 4602, Machine.ACT);
        assertEquals("No missile loaded", said());

        load(at, Warhead.CONVENTIONAL);
        // 4010 is 10 blocks from the launcher, under the 20 minimum. 4400 below is 400 blocks
        // away, over the 300 maximum.
        send(at, 4010, 0, -40, 4602, Machine.ACT);
        assertEquals("Target too near: at least 20 blocks", said());
        send(at, 4400, 0, -40, 4602, Machine.ACT);
        assertEquals("Target too far: at most 300 blocks", said());
        // Warheads are disabled by lower-case name; tidy puts the list back to empty.
        Config.DISABLED_WARHEADS.set(List.of("conventional"));
        send(at, 4100, 0, -40, 4602, Machine.ACT);
        assertTrue(said().endsWith("is disabled on this server"), said());
        // Thirty ticks show that none of the refused requests went on to launch later and the
        // missile is still held.
        for (int i = 0; i < 30; i++) Game.tick();
        assertTrue(missiles().isEmpty());
        assertFalse(launcher.missile().isEmpty());

        // a tier 4 warhead is beyond the cruise launcher
        launcher.setMissile(ItemStack.EMPTY);
        load(at, Warhead.ANTIMATTER);
        send(at, 4100, 0, -40, 4602, Machine.ACT);
        assertEquals("Needs a tier 3 launcher", said());

        // breaking it drops the missile and takes it off the sites
        Game.level.destroyBlock(at, false);
        // Breaking takes the position off the frequency's sites, and the missile still drops even
        // though destroyBlock is asked for no block drop.
        assertFalse(LauncherSites.of(Game.level).tunedTo(4602).contains(at));
        assertTrue(Game.level.getEntitiesOfClass(ItemEntity.class, new net.minecraft.world.phys.AABB(at).inflate(2))
                .stream().anyMatch(e -> e.getItem().is(ModRegistry.MISSILES.get(Warhead.ANTIMATTER).get())));
    }

    @Test
    void risingRedstoneEdgeLaunchesOnce() {
        BlockPos at = new BlockPos(4000, 0, 40);
        CruiseLauncherBlockEntity launcher = place(at);
        load(at, Warhead.CONVENTIONAL);
        // Action 0 stores the target and arms the launcher (aimedAt) without firing.
        send(at, 4000, 0, 140, 4603, 0);
        assertTrue(launcher.aimedAt);
        for (int i = 0; i < 5; i++) Game.tick();
        assertTrue(missiles().isEmpty(), "setting alone must not launch");

        BlockPos lever = at.relative(Direction.WEST);
        // The lever goes on the west side so its signal reaches the launcher.
        Game.level.setBlockAndUpdate(lever, Blocks.LEVER.defaultBlockState());
        // The first use switches the lever on, which is a rising edge.
        use(lever);
        for (int i = 0; i < 5 && missiles().isEmpty(); i++) Game.tick();
        assertEquals(1, missiles().size());
        missiles().get(0).discard();

        // the signal held on: reloading fires nothing until the next rising edge
        load(at, Warhead.CONVENTIONAL);
        // Neighbours are updated again while the lever stays on, so the launcher sees power with
        // no new rising edge.
        Game.level.updateNeighborsAt(lever, Blocks.LEVER);
        for (int i = 0; i < 5; i++) Game.tick();
        assertTrue(missiles().isEmpty());
        // Off then on again gives a fresh rising edge, which fires the reloaded missile.
        use(lever);
        use(lever);
        for (int i = 0; i < 5 && missiles().isEmpty(); i++) Game.tick();
        assertEquals(1, missiles().size());
        // Removing the lever stops it from powering anything placed later near this position.
        Game.level.removeBlock(lever, false);
    }
}
