/*
 * Checks how the server handles the Fire payload for hitscan guns: damage falloff with distance,
 * headshots and config multipliers, ammo spent, the Shot packet sent to clients, refused shots,
 * and explosive, incendiary and stun rounds. hold puts the player at (X, 0, 0) facing +z with the
 * gun in slot 0 and ticks past any wait between shots; mob places a zombie villager. BeamTest and
 * LauncherRoundTest reuse hold, mob and X. tidy puts the damage config back to neutral and removes
 * every mob after each test, while the world started once in start is shared.
 */
package dev.zenlara.weapons.gun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.core.Config;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.net.Net;

import java.util.List;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

/** Firing a gun through the Fire payload: damage rules, ammo spent, the shot packet, round kinds. */
class FireTest {

    /**
     * X is the centre of block column 2000, so a shot along +z runs down the middle of that
     * column.
     */
    static final double X = 2000.5;

    @BeforeAll
    static void start() {
        Game.start();
    }

    @AfterEach
    void tidy() {
        // Resetting to 1.0 and empty lists keeps one test's multipliers from scaling the next
        // test's damage.
        Config.GUN_DAMAGE.set(1.0);
        Config.GUN_MULTIPLIERS.set(List.of());
        Config.TARGET_MULTIPLIERS.set(List.of());
        for (var e : Game.level.getAllEntities()) if (e instanceof Mob) e.discard();
    }

    /** Puts the player at z 0 facing +z with the stack in slot 0, ticks until any gun's wait between shots is over. */
    static ItemStack hold(ItemStack gun, float pitch) {
        Game.player.getInventory().clearContent();
        Game.player.getInventory().selected = 0;
        Game.player.getInventory().setItem(0, gun);
        Game.player.moveTo(X, 0, 0, 0, pitch);
        for (int i = 0; i < 30; i++) Game.tick();
        // Pitch is set again after the ticks so the aim is exactly what the caller asked for.
        Game.player.setXRot(pitch);
        return gun;
    }

    /**
     * Takes z before x.
     */
    static Mob mob(double z, double x) {
        Mob mob = EntityType.ZOMBIE_VILLAGER.create(Game.level);
        mob.moveTo(x, 0, z, 0, 0);
        Game.level.addFreshEntity(mob);
        return mob;
    }

    static void fire(Gun gun) {
        PacketDistributor.sendToServer(new Net.Fire(0, gun, true));
    }

    @Test
    void shotHurtsMobWithFalloffSpendsAmmoAndReachesClient() {
        // aimed at the body of a mob whose front (grown by 0.1) is 90 blocks off: 1.5 - 90/120 = 0.75
        ItemStack gun = hold(GunItem.loaded(Gun.AR15), (float) Math.toDegrees(Math.atan(0.62 / 90)));
        Mob mob = mob(90.4, X);
        // Clearing delivered packets first means any Shot found later came from this shot.
        PacketDistributor.DELIVERED.clear();
        fire(Gun.AR15);
        assertEquals(20 - 14 * 0.75, mob.getHealth(), 0.05);
        assertEquals(29, GunItem.ammo(gun));
        Net.Shot shot = (Net.Shot) PacketDistributor.DELIVERED.stream().filter(p -> p instanceof Net.Shot).findFirst().orElse(null);
        assertNotNull(shot);
        assertEquals(Game.player.getId(), shot.shooter());
        assertEquals(1, shot.ends().size());
        // The shot ends at z 90.0, the mob's front face at 90.1 pulled in by 0.1, matching the 90
        // used in the falloff.
        assertEquals(90.0, shot.ends().get(0).z, 0.05);
    }

    @Test
    void headshotAndConfigMultipliersScaleTheDamage() {
        // aimed 0.18 above eye level, into the top 18% of the mob's height
        hold(GunItem.loaded(Gun.AR15), (float) -Math.toDegrees(Math.atan(0.18 / 10)));
        Mob mob = mob(10.4, X);
        Config.GUN_DAMAGE.set(0.5);
        // The ak47 entry names another gun and is ignored; the expected value uses 0.8, not 9, so
        // only the zombie_villager entry applies.
        Config.GUN_MULTIPLIERS.set(List.of("arsenal_of_weapons:ar15=1.5", "arsenal_of_weapons:ak47=9"));
        Config.TARGET_MULTIPLIERS.set(List.of("#minecraft:undead=9", "minecraft:zombie_villager=0.8"));
        fire(Gun.AR15);
        // a headshot: 14 x 1.75 x 0.5 x 1.5 x 0.8
        assertEquals(20 - 14 * 1.75F * 0.5F * 1.5F * 0.8F, mob.getHealth(), 0.01);
    }

    @Test
    void nothingIsFiredWithoutAmmoOrForAnotherSlot() {
        ItemStack gun = hold(GunItem.loaded(Gun.AR15), 0);
        Mob mob = mob(10.4, X);
        PacketDistributor.DELIVERED.clear();
        // Slot 1 is not the held slot, and AK47 is not the held gun, so both requests are refused
        // and ammo stays 30.
        PacketDistributor.sendToServer(new Net.Fire(1, Gun.AR15, true));
        PacketDistributor.sendToServer(new Net.Fire(0, Gun.AK47, true));
        assertEquals(30, GunItem.ammo(gun));
        GunItem.setAmmo(gun, 0);
        fire(Gun.AR15);
        assertEquals(20, mob.getHealth());
        assertEquals(0, GunItem.ammo(gun));
        assertTrue(PacketDistributor.DELIVERED.stream().noneMatch(p -> p instanceof Net.Shot));
        // An empty gun plays the empty sound instead of firing.
        var last = Game.level.sounds.get(Game.level.sounds.size() - 1);
        assertEquals(ModRegistry.sound("empty"), last.sound());

        // the minigun spends two rounds a pull, but never more than are loaded
        ItemStack minigun = hold(GunItem.loaded(Gun.MINIGUN), 0);
        fire(Gun.MINIGUN);
        // A full minigun load drops by 2 to 198.
        assertEquals(198, GunItem.ammo(minigun));
        GunItem.setAmmo(minigun, 1);
        // Two ticks let the minigun's wait run out; with 1 round left the pull spends that one and
        // stops at 0, not -1.
        Game.tick();
        Game.tick();
        fire(Gun.MINIGUN);
        assertEquals(0, GunItem.ammo(minigun));
    }

    @Test
    void roundKindsSplashBurnAndStun() {
        // aimed at the body, 10 blocks off
        ItemStack gun = hold(GunItem.loaded(Gun.AR15), (float) Math.toDegrees(Math.atan(0.62 / 10)));
        GunItem.setRound(gun, Round.EXPLOSIVE);
        Mob target = mob(10.4, X);
        Mob beside = mob(10.4, X + 1.2);
        fire(Gun.AR15);
        // the target takes the direct hit only; the one beside takes the splash
        assertEquals(20 - 14 * 0.65F, target.getHealth(), 0.01);
        assertTrue(beside.getHealth() < 20);
        assertTrue(!beside.isOnFire() && !beside.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        target.discard();
        beside.discard();

        GunItem.setRound(gun, Round.INCENDIARY);
        target = mob(10.4, X);
        // Five ticks between shots let the gun's wait run out before the next round kind is tried.
        for (int i = 0; i < 5; i++) Game.tick();
        fire(Gun.AR15);
        assertTrue(target.isOnFire());
        target.discard();

        GunItem.setRound(gun, Round.STUN);
        target = mob(10.4, X);
        for (int i = 0; i < 5; i++) Game.tick();
        fire(Gun.AR15);
        assertEquals(5, target.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
        assertTrue(target.hasEffect(MobEffects.WEAKNESS) && !target.isOnFire());
        // Three rounds spent from 30 leave 27.
        assertEquals(27, GunItem.ammo(gun));
    }
}
