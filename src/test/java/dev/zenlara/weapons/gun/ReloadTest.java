/*
 * Tests reloading a held gun by sending the Reload and Change payloads and then advancing the game
 * tick by tick. Each test first calls hold, which sets up a known inventory. It then sends a
 * payload and checks the gun's ammo, the item cooldown and the carried round count that carried()
 * totals. hold must run before each payload, because the payloads name slot 0 and hold is what
 * puts the gun there.
 */
package dev.zenlara.weapons.gun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.net.Net;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

/** Reloading from the inventory through the Reload payload, and changing the round kind. */
class ReloadTest {

    @BeforeAll
    static void start() {
        Game.start();
    }

    /**
     * Returns the same stack it places in slot 0, so later ammo checks read the held gun. Slot 9
     * holds the carried rounds of the given kind; with a count of 0 that stack is empty.
     */
    static ItemStack hold(Gun gun, int ammo, Round kind, int carried) {
        ItemStack stack = GunItem.loaded(gun);
        GunItem.setAmmo(stack, ammo);
        hold(stack);
        Game.player.getInventory().setItem(9, new ItemStack(gun.ammo.item(kind), carried));
        return stack;
    }

    /**
     * Clearing the inventory first means carried() counts only the rounds this test adds. The
     * single tick lets the game take in the new selection and position before any payload is sent.
     */
    static void hold(ItemStack stack) {
        Game.player.getInventory().clearContent();
        Game.player.getInventory().selected = 0;
        Game.player.getInventory().setItem(0, stack);
        Game.player.moveTo(2000.5, 0, 40.5, 0, 0);
        Game.tick();
    }

    /**
     * Sums every main-inventory stack of the kind's ammo item, so rounds split over several slots
     * are all counted.
     */
    static int carried(Gun gun, Round kind) {
        int n = 0;
        for (ItemStack s : Game.player.getInventory().items) if (s.is(gun.ammo.item(kind))) n += s.getCount();
        return n;
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) Game.tick();
    }

    @Test
    void magazineFillsAtOnceAfterTheReloadTime() {
        ItemStack gun = hold(Gun.AR15, 10, Round.STANDARD, 64);
        // Sending Reload is what starts the reload; the item cooldown is how the test sees that a
        // reload is running.
        PacketDistributor.sendToServer(new Net.Reload(0, Gun.AR15));
        assertTrue(Game.player.getCooldowns().isOnCooldown(gun.getItem()));
        // One tick short of the reload time the magazine still holds 10, so it does not fill bit
        // by bit.
        ticks(Gun.AR15.reload - 1);
        assertEquals(10, GunItem.ammo(gun));
        // a magazine reload is not cut short by firing
        PacketDistributor.sendToServer(new Net.Fire(0, Gun.AR15, true));
        assertEquals(10, GunItem.ammo(gun));
        ticks(1);
        // The 20 rounds that fill the magazine from 10 to 30 come out of the 64 carried, leaving
        // 44.
        assertEquals(30, GunItem.ammo(gun));
        assertEquals(44, carried(Gun.AR15, Round.STANDARD));

        // the thunder cannon reloads only once it is empty
        ItemStack cannon = hold(Gun.THUNDER_CANNON, 1, Round.STANDARD, 4);
        PacketDistributor.sendToServer(new Net.Reload(0, Gun.THUNDER_CANNON));
        // With 1 round still loaded the cannon is not empty, so no cooldown is started.
        assertTrue(!Game.player.getCooldowns().isOnCooldown(cannon.getItem()));
    }

    @Test
    void roundFedGunAddsOneRoundPerStretchUntilTheAmmoRunsOut() {
        ItemStack gun = hold(Gun.MARLIN1895, 0, Round.STANDARD, 2);
        PacketDistributor.sendToServer(new Net.Reload(0, Gun.MARLIN1895));
        // Each full reload stretch adds a single round: 0, then 1, then 2.
        ticks(Gun.MARLIN1895.reload);
        assertEquals(1, GunItem.ammo(gun));
        ticks(Gun.MARLIN1895.reload);
        assertEquals(2, GunItem.ammo(gun));
        // Two more stretches add nothing, because both carried rounds are already loaded.
        ticks(Gun.MARLIN1895.reload * 2);
        assertEquals(2, GunItem.ammo(gun));
        assertEquals(0, carried(Gun.MARLIN1895, Round.STANDARD));
    }

    @Test
    void changingSlotCancelsTheReload() {
        ItemStack gun = hold(Gun.AR15, 0, Round.STANDARD, 64);
        PacketDistributor.sendToServer(new Net.Reload(0, Gun.AR15));
        ticks(5);
        // Moving the selection to slot 1 partway through the reload drops the cooldown within one
        // tick.
        Game.player.getInventory().selected = 1;
        ticks(1);
        assertTrue(!Game.player.getCooldowns().isOnCooldown(gun.getItem()));
        Game.player.getInventory().selected = 0;
        // Going back to the gun does not resume the reload: no rounds are loaded and none are
        // taken from the 64.
        ticks(Gun.AR15.reload);
        assertEquals(0, GunItem.ammo(gun));
        assertEquals(64, carried(Gun.AR15, Round.STANDARD));
    }

    @Test
    void changeLoadsTheNextCarriedKindAndReturnsTheLoadedRounds() {
        ItemStack gun = hold(Gun.AR15, 30, Round.STANDARD, 0);
        Game.player.getInventory().setItem(10, new ItemStack(Gun.AR15.ammo.item(Round.STUN), 20));
        PacketDistributor.sendToServer(new Net.Change(0, Gun.AR15));
        // explosive and incendiary are not carried, so stun is next
        assertEquals(Round.STUN, GunItem.round(gun));
        // The change empties the magazine and puts its 30 standard rounds back into the inventory.
        assertEquals(0, GunItem.ammo(gun));
        assertEquals(30, carried(Gun.AR15, Round.STANDARD));
        ticks(Gun.AR15.reload);
        // After one reload time all 20 carried stun rounds are in the magazine.
        assertEquals(20, GunItem.ammo(gun));
        assertEquals(0, carried(Gun.AR15, Round.STUN));
    }
}
