/*
 * Checks nuclear fallout in a running game: each test nukes or seeds ground out at x 6100 or 6300,
 * places the player there and ticks 20 at a time so one radiation update runs, then reads the
 * EXPOSURE and DOSE data it leaves. EXPOSURE is what one update measures at a spot, while DOSE
 * builds up over updates and sets the sickness level. cure runs before and after every test, and
 * between phases within one, wiping effects, dose, health and flight on the one shared player so
 * every reading starts from a zero dose.
 */
package dev.zenlara.weapons.missile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.core.Config;
import dev.zenlara.weapons.core.ModRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** Nuclear fallout: the zone, the dose and its sickness (the undead spared), radioactive ground, the radiation setting and decay. */
class RadiationTest {
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        Game.start();
        player = Game.player;
        player.getInventory().clearContent();
        player.getAbilities().instabuild = false;
        // Called here too, so the first test, which no AfterEach preceded, also starts with no
        // dose or effects.
        cure();
    }

    @AfterEach
    void cure() {
        player.getAbilities().flying = false;
        player.getAbilities().instabuild = false;
        player.getActiveEffects().clear();
        player.setData(ModRegistry.DOSE, 0f);
        player.setHealth(player.getMaxHealth());
        player.moveTo(6000.5, 0, 0.5, 0, 0);
    }

    /** Drops a nuclear missile onto the ground at x, z from 12 blocks up, away from the player, and runs every blast job out. */
    private static Vec3 nuke(int x, int z) {
        // The player moves 200 blocks south of ground zero first, so the blast does not hit the
        // one player every test shares.
        Game.player.moveTo(x + 0.5, 0, z + 200.5, 0, 0);
        Vec3 ground = new Vec3(x + 0.5, 0, z + 0.5);
        MissileEntity missile = MissileEntity.straight(Game.level, Warhead.NUCLEAR, ground.add(0, 12, 0), new Vec3(0, -1, 0), 2, ground, 0, 0, null);
        Game.level.addFreshEntity(missile);
        // 200 ticks give the missile time to land and the blast's spread-out work time to finish;
        // the check below fails if the missile never hit.
        for (int i = 0; i < 200; i++) Game.tick();
        assertTrue(missile.isRemoved());
        return ground;
    }

    /** Hovers the player at a spot and runs one radiation update (every 20 ticks). */
    private float hover(Vec3 at) {
        // Flying keeps the player from falling, so the reading is taken at exactly the height
        // asked for, here 4 blocks above ground.
        player.getAbilities().flying = true;
        player.moveTo(at.x, at.y, at.z, 0, 0);
        for (int i = 0; i < 20; i++) Game.tick();
        return player.getData(ModRegistry.EXPOSURE);
    }

    /**
     * Samples every second block in x and z out to radius, so radius 80 checks 81 by 81, or 6561
     * surface points, and counts those whose top block is radioactive.
     */
    private int radioactiveSurface(Vec3 around, int radius) {
        int count = 0;
        for (int x = -radius; x <= radius; x += 2)
            for (int z = -radius; z <= radius; z += 2) {
                // The MOTION_BLOCKING heightmap gives the space above the top solid block, so
                // below() is the surface block itself.
                BlockPos top = Game.level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING, BlockPos.containing(around.add(x, 0, z))).below();
                if (Game.level.getBlockState(top).getBlock() instanceof RadioactiveBlock) count++;
            }
        return count;
    }

    @Test
    void nuclearBlastLeavesAZoneWhoseDoseBringsSicknessIThenIIThenIIIAndWhichWeakens() {
        Vec3 zero = nuke(6100, 100);
        assertTrue(radioactiveSurface(zero, 80) > 100);
        Mob pig = EntityType.PIG.create(Game.level);
        pig.moveTo(zero.x + 2, zero.y + 4, zero.z, 0, 0);
        pig.setNoGravity(true);
        Game.level.addFreshEntity(pig);
        Mob undead = EntityType.ZOMBIE_VILLAGER.create(Game.level);
        undead.moveTo(zero.x - 2, zero.y + 4, zero.z, 0, 0);
        undead.setNoGravity(true);
        Game.level.addFreshEntity(undead);
        float rads = hover(zero.add(0, 4, 0));
        // Near ground zero a strength-20 zone gives nearly its full strength; a mob there gets sickness III at once.
        assertTrue(rads > 17 && rads <= 20, "exposure " + rads);
        assertEquals(2, pig.getEffect(ModRegistry.RADIATION).getAmplifier());
        // The undead are spared.
        assertNull(undead.getEffect(ModRegistry.RADIATION));
        pig.discard();
        undead.discard();
        // The Geiger counter reads the exposure and dose synced to the client's player.
        assertEquals(rads, Minecraft.getInstance().player.getData(ModRegistry.EXPOSURE));
        float dose = player.getData(ModRegistry.DOSE);
        // seen[0] counts updates spent at sickness I, and seen[1] counts those at sickness II.
        int[] seen = new int[2];
        // Each pass checks the client's dose and that the sickness matches the dose band (none
        // below SICK, amplifier 0 from SICK, 1 from SICKER), then hovers once more; the dose must
        // strictly rise every update, which is what ends the loop at DYING.
        while (dose < Radiation.DYING) {
            assertEquals(dose, Minecraft.getInstance().player.getData(ModRegistry.DOSE));
            MobEffectInstance sick = player.getEffect(ModRegistry.RADIATION);
            if (dose < Radiation.SICK) assertNull(sick);
            else {
                int level = dose >= Radiation.SICKER ? 1 : 0;
                assertEquals(level, sick.getAmplifier(), "dose " + dose);
                seen[level]++;
            }
            hover(zero.add(0, 4, 0));
            assertTrue(player.getData(ModRegistry.DOSE) > dose);
            dose = player.getData(ModRegistry.DOSE);
        }
        assertEquals(2, player.getEffect(ModRegistry.RADIATION).getAmplifier());
        assertTrue(seen[0] > 0 && seen[1] > 0);
        // II hurts with the radiation damage type and weakens; III also slows.
        assertTrue(player.getHealth() < player.getMaxHealth());
        assertTrue(player.getLastDamageSource().is(RadiationSickness.DAMAGE));
        assertTrue(player.hasEffect(MobEffects.WEAKNESS));
        // One more update at level III before checking for slowness; rads keeps this reading as
        // the base for the decay check.
        rads = hover(zero.add(0, 4, 0));
        assertTrue(player.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // One half-life later the same spot reads half as much.
        Game.level.setGameTime(Game.level.getGameTime() + 12_000 - 20);
        assertEquals(rads / 2, hover(zero.add(0, 4, 0)), 0.01);
    }

    @Test
    void standingOnRadioactiveGroundPoisonsAndAddsToTheDoseExceptInCreative() {
        BlockPos feet = new BlockPos(6300, 0, 100);
        for (BlockPos pos : BlockPos.betweenClosed(feet.offset(-2, -1, -2), feet.offset(2, -1, 2)))
            Game.level.setBlock(pos, ModRegistry.RADIOACTIVE_DIRT.get().defaultBlockState(), 3);
        player.moveTo(feet.getX() + 0.5, 0, feet.getZ() + 0.5, 0, 0);
        for (int i = 0; i < 20; i++) Game.tick();
        assertTrue(player.onGround());
        assertTrue(player.hasEffect(MobEffects.POISON));
        // 25 radioactive blocks round the feet at 0.12 each.
        assertEquals(3f, player.getData(ModRegistry.EXPOSURE), 1e-4);
        assertEquals(3f, player.getData(ModRegistry.DOSE), 1e-4);
        cure();
        player.getAbilities().instabuild = true;
        player.moveTo(feet.getX() + 0.5, 0, feet.getZ() + 0.5, 0, 0);
        // A dose of 10 set beforehand shows that creative mode wipes the dose to 0, while exposure
        // is still measured at 3.
        player.setData(ModRegistry.DOSE, 10f);
        for (int i = 0; i < 20; i++) Game.tick();
        assertEquals(0f, player.getData(ModRegistry.DOSE));
        assertEquals(3f, player.getData(ModRegistry.EXPOSURE), 1e-4);
    }

    @Test
    void withRadiationOffANuclearBlastLeavesNoZoneAndNoRadioactiveGround() {
        // The setting is turned back on in finally, so a failed assertion cannot leave radiation
        // off for the other tests.
        Config.RADIATION.set(false);
        try {
            Vec3 zero = nuke(6100, 400);
            assertEquals(0, radioactiveSurface(zero, 80));
            assertEquals(0f, hover(zero.add(0, 4, 0)));
            assertEquals(0f, player.getData(ModRegistry.DOSE));
        } finally {
            Config.RADIATION.set(true);
        }
    }
}
