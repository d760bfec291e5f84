/*
 * Checks the rocket launcher, and aiming with the radar gun and laser designator, inside a running
 * game. setUp empties the inventory, selects slot 0, leaves creative, ends any ongoing item use
 * and clears the three items' cooldowns, so each test can fire at once; tearDown lets go of sneak,
 * heals the player and discards every missile in the test box. Helpers turn the player towards a
 * point, put an item in slot 0 (the main hand once slot 0 is selected) and read the outcome from
 * the last chat message the player received. launcher builds a pad and its screen and returns the
 * screen position, which is what the aiming tools are used on and the packets address.
 */
package dev.zenlara.weapons.missile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.missile.launcher.CruiseLauncherBlockEntity;
import dev.zenlara.weapons.missile.launcher.LauncherBlock;
import dev.zenlara.weapons.missile.launcher.LauncherBlock.Part;
import dev.zenlara.weapons.missile.launcher.LauncherPadBlockEntity;
import dev.zenlara.weapons.missile.launcher.LauncherScreenBlockEntity;
import dev.zenlara.weapons.net.Net;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** The rocket launcher, and aiming launchers with the radar gun and the laser designator. */
class TargetingTest {
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        Game.start();
        player = Game.player;
        player.getInventory().clearContent();
        player.getInventory().selected = 0;
        player.getAbilities().instabuild = false;
        player.stopUsingItem();
        for (Item item : List.of(ModRegistry.ROCKET_LAUNCHER.get(), ModRegistry.RADAR_GUN.get(), ModRegistry.LASER_DESIGNATOR.get()))
            player.getCooldowns().removeCooldown(item);
    }

    @AfterEach
    void tearDown() {
        player.setShiftKeyDown(false);
        player.setHealth(player.getMaxHealth());
        missiles().forEach(MissileEntity::discard);
    }

    private static List<MissileEntity> missiles() {
        return Game.level.getEntitiesOfClass(MissileEntity.class, new AABB(3000, -64, -500, 3600, 320, 500));
    }

    private void stand(double x, double z, Vec3 look) {
        // The first move sets the position so that getEyePosition gives the real eye point the aim
        // is measured from.
        player.moveTo(x, 0, z, 0, 0);
        Vec3 d = look.subtract(player.getEyePosition());
        // Yaw is atan2(-dx, dz), with yaw 0 facing +z, and pitch is negative when the target is
        // above the eye. Example: from 3300.5, -350.5 towards 3400, 10, -350.5, dx is 99.5 and dz
        // is 0, so yaw is -90 and the player faces +x.
        player.moveTo(x, 0, z, (float) Math.toDegrees(Math.atan2(-d.x, d.z)), (float) -Math.toDegrees(Math.atan2(d.y, d.horizontalDistance())));
    }

    private String said() {
        return player.messages.get(player.messages.size() - 1).getString();
    }

    private void hold(Item item) {
        player.getInventory().setItem(0, new ItemStack(item));
    }

    private void useItem() {
        player.gameMode.useItem(player, Game.level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    /** A sneaking use on a block, so the held item acts rather than the block's own screen. */
    private void sneakUseOn(BlockPos pos) {
        player.setShiftKeyDown(true);
        player.gameMode.useItemOn(player, Game.level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        // Shift is released at once so that later useItem calls are not sneaking.
        player.setShiftKeyDown(false);
    }

    /** A pad and its screen (south of it) of a tier, the pad loaded with a conventional missile. */
    private static BlockPos launcher(BlockPos pad, int tier) {
        // Both blocks face south, and the screen goes one block south (+z) of the pad.
        for (Part part : List.of(Part.PAD, Part.SCREEN))
            Game.level.setBlock(part == Part.PAD ? pad : pad.offset(0, 0, 1),
                    LauncherBlock.of(part, tier).defaultBlockState().setValue(LauncherBlock.FACING, Direction.SOUTH), 3);
        ((LauncherPadBlockEntity) Game.level.getBlockEntity(pad)).setMissile(new ItemStack(ModRegistry.MISSILES.get(Warhead.CONVENTIONAL).get()));
        return pad.offset(0, 0, 1);
    }

    private static ItemStack missile(Warhead warhead) {
        return new ItemStack(ModRegistry.MISSILES.get(warhead).get());
    }

    @Test
    void rocketLauncherFiresFromTheInventory() {
        stand(3300.5, -350.5, new Vec3(3400, 10, -350.5));
        hold(ModRegistry.ROCKET_LAUNCHER.get());
        // Nothing it can fire: none at all, then only a tier 3 missile.
        useItem();
        assertEquals("No missile of tier 2 or below to fire", said());
        // The refused nuclear missile in slot 3 must stay in place, which is checked after the
        // next shot.
        player.getInventory().setItem(3, missile(Warhead.NUCLEAR));
        useItem();
        assertEquals("No missile of tier 2 or below to fire", said());

        // The launcher finds the conventional missile in slot 5 and takes it, leaving the nuclear
        // one.
        player.getInventory().setItem(5, missile(Warhead.CONVENTIONAL));
        useItem();
        assertTrue(player.getInventory().getItem(5).isEmpty());
        assertEquals(1, player.getInventory().getItem(3).getCount());
        assertTrue(player.getCooldowns().isOnCooldown(ModRegistry.ROCKET_LAUNCHER.get()));
        MissileEntity rocket = missiles().get(0);
        // After 10 ticks the rocket must have moved over 15 blocks along +x from x 3300.5.
        for (int i = 0; i < 10; i++) Game.tick();
        assertTrue(rocket.getX() > 3315, "rocket at " + rocket.position());
        rocket.discard();

        // A wall within the missile's length: it goes off at once, and the wall with it.
        for (int i = 0; i < 30; i++) Game.tick();
        // The dirt sits at x 3303, under three blocks ahead of the player on the line of fire.
        BlockPos wall = new BlockPos(3303, 1, -351);
        Game.level.setBlock(wall, Blocks.DIRT.defaultBlockState(), 3);
        player.getInventory().setItem(5, missile(Warhead.REPULSIVE));
        useItem();
        assertTrue(player.getInventory().getItem(5).isEmpty());
        assertTrue(missiles().isEmpty());
        assertTrue(Game.level.getBlockState(wall).isAir());
    }

    @Test
    void antiBallisticRoundHuntsAFlyingMissile() {
        MissileEntity threat = MissileEntity.straight(Game.level, Warhead.CONVENTIONAL, new Vec3(3360, 40, -400),
                new Vec3(1, 0, 0), 0.5, null, 200, 0, null);
        Game.level.addFreshEntity(threat);
        Game.tick();
        stand(3300.5, -400.5, threat.middle());
        hold(ModRegistry.ROCKET_LAUNCHER.get());
        player.getInventory().setItem(1, missile(Warhead.ANTIBALLISTIC));
        useItem();
        // The antiballistic round is picked as the missile reporting hunting; orElseThrow fails if
        // none does.
        MissileEntity hunter = missiles().stream().filter(MissileEntity::hunting).findFirst().orElseThrow();
        // Runs up to 100 ticks and ends once the threat is gone; both being removed shows the
        // round met it.
        for (int i = 0; i < 100 && !threat.isRemoved(); i++) Game.tick();
        assertTrue(threat.isRemoved());
        assertTrue(hunter.isRemoved());
    }

    @Test
    void radarGunReadsAndAimsPanelsAndCruiseLaunchers() {
        // launcher returns the screen positions, so tier2 and tier1 are screens at z 181, and the
        // radar gun is used on them.
        BlockPos tier2 = launcher(new BlockPos(3200, 0, 180), 2), tier1 = launcher(new BlockPos(3204, 0, 180), 1);
        BlockPos cruisePos = new BlockPos(3208, 0, 181), spot = new BlockPos(3260, 0, 183);
        Game.level.setBlock(cruisePos, ModRegistry.CRUISE_LAUNCHER.get().defaultBlockState(), 3);
        Game.level.setBlock(spot, Blocks.STONE.defaultBlockState(), 3);
        // Looking straight up at 40 blocks overhead gives the gun nothing to hit.
        stand(3204.5, 183.5, new Vec3(3204.5, 40, 183.5));
        hold(ModRegistry.RADAR_GUN.get());
        sneakUseOn(tier2);
        assertEquals("No reading taken yet", said());
        // Up at the sky there is nothing to read.
        useItem();
        assertEquals("Nothing within 200 blocks", said());

        // Aimed at the top of the stone at y 0.5, so the reading is block 3260, 0, 183, which is
        // stored on the held item as its TARGET.
        stand(3204.5, 183.5, new Vec3(3260, 0.5, 183.5));
        useItem();
        assertEquals("Read 3260, 0, 183", said());
        assertEquals(spot, player.getMainHandItem().get(ModRegistry.TARGET.get()));
        // A panel takes only x and z from the reading; the cruise launcher below takes y too and
        // flags itself aimed.
        sneakUseOn(tier2);
        assertEquals("Panel aimed at 3260, 183", said());
        LauncherScreenBlockEntity screen = (LauncherScreenBlockEntity) Game.level.getBlockEntity(tier2);
        assertEquals(3260, screen.targetX);
        assertEquals(183, screen.targetZ);
        sneakUseOn(tier1);
        assertEquals("Needs a tier 2 launcher panel", said());
        sneakUseOn(cruisePos);
        CruiseLauncherBlockEntity cruise = (CruiseLauncherBlockEntity) Game.level.getBlockEntity(cruisePos);
        assertTrue(cruise.aimedAt);
        assertEquals(List.of(3260, 0, 183), List.of(cruise.targetX, cruise.targetY, cruise.targetZ));
    }

    @Test
    void designatorMarkFiresEveryTunedLauncher() {
        // Both panels and the cruise launcher get the same frequency, yet only the tier 3 panel's
        // pad and the cruise launcher are expected to fire.
        int frequency = 5005;
        BlockPos tier3 = launcher(new BlockPos(3100, 0, 160), 3), tier2 = launcher(new BlockPos(3104, 0, 160), 2);
        BlockPos cruisePos = new BlockPos(3100, 0, 168), spot = new BlockPos(3160, 0, 161);
        Game.level.setBlock(cruisePos, ModRegistry.CRUISE_LAUNCHER.get().defaultBlockState(), 3);
        Game.level.setBlock(spot, Blocks.STONE.defaultBlockState(), 3);
        stand(3102.5, 164.5, new Vec3(3160, 0.5, 161.5));
        // Each launcher is tuned from its own screen, as the player sets them.
        PacketDistributor.sendToServer(new Net.SetLauncher(tier3, 0, 0, frequency, false));
        PacketDistributor.sendToServer(new Net.SetLauncher(tier2, 0, 0, frequency, false));
        CompoundTag settings = new CompoundTag();
        settings.putInt("Frequency", frequency);
        PacketDistributor.sendToServer(new Net.SetMachine(cruisePos, settings, 0));
        CruiseLauncherBlockEntity cruise = (CruiseLauncherBlockEntity) Game.level.getBlockEntity(cruisePos);
        cruise.setMissile(missile(Warhead.CONVENTIONAL));

        // Untuned, it says so; tuning takes a tier 3 panel.
        hold(ModRegistry.LASER_DESIGNATOR.get());
        // The mark is sent while the designator is in use, and the use is released before the
        // sneaking uses below.
        useItem();
        PacketDistributor.sendToServer(new Net.Mark());
        assertEquals("Not tuned: use it on a launcher panel first", said());
        player.releaseUsingItem();
        sneakUseOn(tier2);
        assertEquals("Needs a tier 3 launcher panel", said());
        sneakUseOn(tier3);
        assertEquals("Tuned to frequency 5005", said());

        useItem();
        PacketDistributor.sendToServer(new Net.Mark());
        // The two are the tier 3 pad and the cruise launcher; the tier 2 panel is not counted.
        assertEquals("2 of 2 launchers fired at 3160, 161", said());
        // The tier 3 pad at 3100, 0, 160 is empty, and its screen now aims at the mark's x.
        assertTrue(((LauncherPadBlockEntity) Game.level.getBlockEntity(new BlockPos(3100, 0, 160))).missile().isEmpty());
        assertEquals(3160, ((LauncherScreenBlockEntity) Game.level.getBlockEntity(tier3)).targetX);
        // The tier 2 panel on the frequency takes no part.
        assertFalse(((LauncherPadBlockEntity) Game.level.getBlockEntity(new BlockPos(3104, 0, 160))).missile().isEmpty());
        // The cruise launcher fires once its turret has turned onto the mark.
        for (int i = 0; i < 100 && !cruise.missile().isEmpty(); i++) Game.tick();
        assertTrue(cruise.missile().isEmpty());
        // Two missiles are out: one from the tier 3 pad and one from the cruise launcher.
        assertEquals(2, missiles().size());
        assertTrue(player.getCooldowns().isOnCooldown(ModRegistry.LASER_DESIGNATOR.get()));
    }
}
