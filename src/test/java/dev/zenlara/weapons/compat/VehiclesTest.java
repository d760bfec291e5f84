/*
 * Checks the compatibility rules with VehicleEntity from Arsenal of Vehicles: a player riding a
 * vehicle cannot fire while stations is nonzero, and shots set wokenAt on vehicles near their
 * path. The player stands at (X, Z) facing +z with a loaded gun from hold, and fires through the
 * Fire payload. wokenAt reads -1 on vehicles not yet woken. tearDown dismounts the player and
 * discards every other entity within 60 blocks of (X, 0, Z).
 */
package dev.zenlara.weapons.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.arsenal.vehicle.VehicleEntity;
import dev.zenlara.weapons.gun.Gun;
import dev.zenlara.weapons.gun.GunItem;
import dev.zenlara.weapons.net.Net;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** Arsenal of Vehicles: no firing at a vehicle's controls, and shots make a wake along their path. */
class VehiclesTest {
    private static final double X = 7900.5, Z = 300.5;

    @BeforeEach
    void setUp() {
        Game.start();
        Game.player.stopRiding();
        Game.player.getInventory().clearContent();
        Game.player.getInventory().selected = 0;
    }

    @AfterEach
    void tearDown() {
        Game.player.stopRiding();
        Game.player.getInventory().clearContent();
        // A zero-size box at (X, 0, Z) grown by 60 gives a 120-block cube; passing the player as
        // the excluded entity keeps it alive.
        Game.level.getEntities(Game.player, new AABB(X, 0, Z, X, 0, Z).inflate(60)).forEach(Entity::discard);
    }

    /** Holds a loaded gun at (X, Z) facing +z, with the wait between shots over. */
    private static ItemStack hold(Gun gun) {
        ItemStack stack = GunItem.loaded(gun);
        Game.player.getInventory().setItem(0, stack);
        Game.player.moveTo(X, 0, Z, 0, 0);
        // Thirty ticks let any earlier gun's wait between shots run out.
        for (int i = 0; i < 30; i++) Game.tick();
        return stack;
    }

    private static <T extends Entity> T spawn(EntityType<T> type, double x, double z) {
        T entity = type.create(Game.level);
        entity.moveTo(x, 0, z, 0, 0);
        Game.level.addFreshEntity(entity);
        return entity;
    }

    private static void fire(Gun gun) {
        PacketDistributor.sendToServer(new Net.Fire(0, gun, true));
    }

    @Test
    void playerAtTheControlsCannotFire() {
        ItemStack gun = hold(Gun.AR15);
        Mob mob = spawn(EntityType.ZOMBIE_VILLAGER, X, Z + 10);
        VehicleEntity vehicle = spawn(VehicleEntity.TYPE, X, Z - 5);
        Game.player.startRiding(vehicle);
        fire(Gun.AR15);
        // A loaded AR15 holds 30, so 30 after the shot means nothing was fired and the zombie
        // villager keeps its full 20 health.
        assertEquals(30, GunItem.ammo(gun));
        assertEquals(20, mob.getHealth());

        // Manning a station counts too; a mere rider may shoot.
        Game.player.stopRiding();
        // The pig boards first and the player second; firing stays blocked until stations is set
        // to 0, and then one round is spent and the mob is hurt.
        spawn(EntityType.PIG, X, Z - 5).startRiding(vehicle);
        Game.player.startRiding(vehicle);
        fire(Gun.AR15);
        assertEquals(30, GunItem.ammo(gun));
        vehicle.stations = 0;
        fire(Gun.AR15);
        assertEquals(29, GunItem.ammo(gun));
        assertTrue(mob.getHealth() < 20);
    }

    @Test
    void shotsAlongAPathWakeTheVehiclesBesideIt() {
        hold(Gun.AR15);
        // Both vehicles are 30 blocks ahead, one 2.5 and one 6 blocks to the side of the line of
        // fire; only the nearer is woken, on the firing tick itself.
        VehicleEntity beside = spawn(VehicleEntity.TYPE, X + 2.5, Z + 30);
        VehicleEntity far = spawn(VehicleEntity.TYPE, X + 6, Z + 30);
        fire(Gun.AR15);
        assertEquals(Game.level.getGameTime(), beside.wokenAt);
        assertEquals(-1, far.wokenAt);

        // A launched round wakes what it flies past, tick by tick.
        beside.wokenAt = -1;
        hold(Gun.RPG7);
        fire(Gun.RPG7);
        // Twelve ticks give the RPG7 round time to fly past the vehicles 30 blocks ahead, waking
        // the near one as it goes.
        for (int i = 0; i < 12; i++) Game.tick();
        assertTrue(beside.wokenAt > 0);
        assertEquals(-1, far.wokenAt);
    }
}
