/*
 * Checks guns that fire something that flies, all through the Fire payload: RPG7 rockets with an
 * impact and a blast that walls block, M320 grenades that drop and burst on a wall, ray gun bolts
 * that carry their damage, and the thunder cannon's cone. The tests reuse FireTest.hold,
 * FireTest.mob and X, and each works in its own z band between 100 and 270 so they stay apart.
 * tidy resets the damage scale and removes mobs, launched rounds and ray bolts after each test.
 */
package dev.zenlara.weapons.gun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.ArsenalOfWeapons;
import dev.zenlara.weapons.core.Config;
import dev.zenlara.weapons.net.Net;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

/** Launched rounds, ray bolts and the thunder cannon's cone, fired through the Fire payload. */
class LauncherRoundTest {

    static final double X = FireTest.X;

    @BeforeAll
    static void start() {
        Game.start();
    }

    @AfterEach
    void tidy() {
        Config.GUN_DAMAGE.set(1.0);
        for (var e : Game.level.getAllEntities()) if (e instanceof Mob || e instanceof LaunchedRound || e instanceof RayBolt) e.discard();
    }

    static void fireFrom(Gun gun, double z, float pitch) {
        FireTest.hold(GunItem.loaded(gun), pitch);
        // hold leaves the player at z 0, so the player is moved to the test's z afterwards with
        // the same pitch.
        Game.player.moveTo(X, 0, z, 0, pitch);
        PacketDistributor.sendToServer(new Net.Fire(0, gun, true));
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) Game.tick();
    }

    static void wall(int x0, int x1, int z, int height) {
        // Fills x0 to x1 inclusive at one z, from y 0 up to height - 1.
        for (int x = x0; x <= x1; x++) for (int y = 0; y < height; y++) Game.level.setBlock(new BlockPos(x, y, z), Blocks.STONE.defaultBlockState(), 3);
    }

    static ResourceKey<DamageType> key(String name) {
        return ResourceKey.create(Registries.DAMAGE_TYPE, ArsenalOfWeapons.id(name));
    }

    @Test
    void rocketFliesHitsAMobAndItsBlastHurtsWhatItSees() {
        // The struck mob is 20 blocks ahead; the one beside is 3.9 blocks east in the open, and
        // the sheltered one is 3 blocks west behind the one-block wall at x 1998.
        Mob struck = FireTest.mob(120.5, X);
        Mob beside = FireTest.mob(120.5, X + 3.9);
        Mob sheltered = FireTest.mob(120.5, X - 3);
        wall(1998, 1998, 120, 3);
        fireFrom(Gun.RPG7, 100.5, 0);
        // Right after firing, one launched round is near the player: the rocket is an entity that
        // flies, not an instant hit.
        assertEquals(1, Game.level.getEntitiesOfClass(LaunchedRound.class, Game.player.getBoundingBox().inflate(2)).size());
        ticks(6);
        assertTrue(struck.isDeadOrDying());
        assertTrue(struck.getLastDamageSource().is(key("launcher_impact")));
        assertTrue(beside.getHealth() < 20 && beside.getHealth() > 0);
        assertTrue(beside.getLastDamageSource().is(key("launcher_blast")));
        assertEquals(20, sheltered.getHealth());
        assertTrue(Game.level.getEntitiesOfClass(LaunchedRound.class, struck.getBoundingBox().inflate(30)).isEmpty());
    }

    @Test
    void grenadeDropsDetonatesOnAWallAndTheWallShelters() {
        wall(1996, 2005, 170, 4);
        Mob near = FireTest.mob(169.2, X + 2);
        Mob behind = FireTest.mob(171.5, X);
        // The grenade flies flat from z 160.5 toward the wall at z 170; after 4 ticks nothing is
        // hurt, by 10 ticks the mob in front is hurt, while the one behind the wall is not.
        fireFrom(Gun.M320, 160.5, 0);
        ticks(4);
        assertEquals(20, near.getHealth());
        ticks(6);
        assertTrue(near.getHealth() < 20 && near.getHealth() > 20 - 32 * 0.7F);
        assertEquals(20, behind.getHealth());
        // The wall block on the line of fire is still stone after the burst.
        assertEquals(Blocks.STONE, Game.level.getBlockState(new BlockPos(2000, 0, 170)).getBlock());
    }

    @Test
    void rayBoltCarriesItsDamageToTheMob() {
        Mob mob = FireTest.mob(235.5, X);
        Config.GUN_DAMAGE.set(0.25);
        // Aiming down atan(0.62 / 15) hits the body 15 blocks ahead; 40 × 0.25 = 10 damage leaves
        // 10 health.
        fireFrom(Gun.RAY_GUN, 220.5, (float) Math.toDegrees(Math.atan(0.62 / 15)));
        // The shooter's health is taken before the bolt lands, to show the splash did not reach
        // back.
        float own = Game.player.getHealth();
        ticks(8);
        // a body hit; the splash spares the one struck, and the shooter is out of its reach
        assertEquals(20 - 40 * 0.25F, mob.getHealth(), 0.01);
        assertEquals(own, Game.player.getHealth());
        assertTrue(Game.level.getEntitiesOfClass(RayBolt.class, mob.getBoundingBox().inflate(60)).isEmpty());
    }

    @Test
    void thunderConeHurtsSlowsAndPushesWhatIsInFront() {
        Mob front = FireTest.mob(266.5, X);
        Mob back = FireTest.mob(255.5, X);
        Mob aside = FireTest.mob(262.5, X + 6);
        Config.GUN_DAMAGE.set(0.25);
        fireFrom(Gun.THUNDER_CANNON, 260.5, 0);
        double dist = front.getBoundingBox().getCenter().distanceTo(Game.player.getEyePosition());
        // Damage is 80 × 0.25 × (1.25 − dist / 14); with the front mob about 6 blocks from the
        // eyes that is about 20 × 0.82 ≈ 16.4.
        assertEquals(20 - 80 * 0.25 * (1.25 - dist / 14), front.getHealth(), 0.01);
        assertTrue(front.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        // The push drives the mob along +z faster than one block per tick.
        assertTrue(front.getDeltaMovement().z > 1);
        // The mob 5 blocks behind and the one 6 blocks to the side are outside the cone and
        // unhurt.
        assertEquals(20, back.getHealth());
        assertEquals(20, aside.getHealth());
    }
}
