/*
 * Checks that the client's gun keys and attack button send the right payloads for the gun in slot
 * 0, and that the server's responses reach the client. hold puts the gun on the server and runs
 * eight client ticks; sent runs one client tick and drains PacketDistributor.DELIVERED, so each
 * assertion sees only what that tick sent. The order inside a test matters: press, then sent, then
 * assert, since a payload taken by one sent call is gone for the next.
 */
package dev.zenlara.weapons.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.gun.Attachment;
import dev.zenlara.weapons.gun.Fitted;
import dev.zenlara.weapons.gun.Gun;
import dev.zenlara.weapons.gun.GunItem;
import dev.zenlara.weapons.gun.Round;
import dev.zenlara.weapons.gun.Stats;
import dev.zenlara.weapons.net.Net;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** The gun keys and the trigger send their payloads for the held gun. */
class InputTest {
    private final Minecraft mc = Minecraft.getInstance();

    @BeforeEach
    void setUp() {
        Game.start();
        Game.player.closeContainer();
        Game.player.getInventory().clearContent();
        Game.player.moveTo(7000.5, 64, 0.5, 0, 0);
    }

    @AfterEach
    void release() {
        // The trigger is released and any screen closed, so a failing test does not leave the
        // attack key down for the next.
        mc.options.keyAttack.setDown(false);
        mc.setScreen(null);
    }

    /** Puts the stack in the server player's first slot, lets it reach the client and the gun's draw delay pass. */
    private ItemStack hold(ItemStack stack) {
        Game.player.getInventory().selected = 0;
        Game.player.getInventory().setItem(0, stack);
        mc.player.getInventory().selected = 0;
        Game.tick();
        // Eight client ticks let the draw delay pass before any trigger press.
        for (int i = 0; i < 8; i++) Game.clientTick();
        // Packets caused by the slot change are dropped, so sent returns only what keys produce.
        PacketDistributor.DELIVERED.clear();
        return stack;
    }

    private List<CustomPacketPayload> sent() {
        Game.clientTick();
        // The copy is taken before the clear, so the returned list stays intact.
        List<CustomPacketPayload> out = List.copyOf(PacketDistributor.DELIVERED);
        PacketDistributor.DELIVERED.clear();
        return out;
    }

    @Test
    void keysAndTriggerSendTheirPayloads() {
        ItemStack gun = hold(GunItem.loaded(Gun.AR15));
        WeaponsClient.RELOAD.press();
        assertTrue(sent().contains(new Net.Reload(0, Gun.AR15)));
        WeaponsClient.CHANGE.press();
        assertTrue(sent().contains(new Net.Change(0, Gun.AR15)));
        mc.options.keyAttack.setDown(true);
        // With attack held, the next client tick sends a Fire for slot 0, and the server's shot
        // takes the loaded AR15 from 30 to 29.
        assertTrue(sent().contains(new Net.Fire(0, Gun.AR15, false)));
        assertEquals(29, GunItem.ammo(gun));
        mc.options.keyAttack.setDown(false);

        // With a light fitted, the beam key reaches the server, which sets the BEAM flag on the
        // same stack.
        Fitted.set(gun, new Fitted(List.of(Attachment.TACTICAL_LIGHT)));
        WeaponsClient.BEAM.press();
        assertTrue(sent().contains(new Net.Beam()));
        assertTrue(gun.getOrDefault(ModRegistry.BEAM.get(), false));

        Game.tick();
        WeaponsClient.FIT.press();
        assertTrue(sent().contains(new Net.OpenFitting()));
        assertInstanceOf(FittingScreen.class, mc.screen);
        // The fitting screen shows the held gun's rounds and stats.
        Stats stats = Stats.of(gun);
        // The expected line uses the 29 rounds left after the shot, the reload divided by 20 to
        // turn ticks into seconds, and the zoom, both at one decimal in Locale.ROOT.
        String line = Component.translatable("gui.arsenal_of_weapons.fitting_stats", 29, stats.magazine,
                String.format(Locale.ROOT, "%.1f", stats.reload / 20f), String.format(Locale.ROOT, "%.1f", stats.zoom)).getString();
        // The expected line is the failure message, so a mismatch shows what was sought.
        assertTrue(mc.renderFrame(0).texts.stream().anyMatch(t -> t.text().equals(line)), line);
    }

    @Test
    void theTriggerSendsNoShotWhileTheServerReloads() {
        ItemStack gun = hold(GunItem.loaded(Gun.AK47));
        // Ten rounds left and a stack of standard rounds in slot 9 make the reload both needed and
        // possible.
        GunItem.setAmmo(gun, 10);
        Game.player.getInventory().setItem(9, new ItemStack(Gun.AK47.ammo.item(Round.STANDARD), 64));
        WeaponsClient.RELOAD.press();
        assertTrue(sent().contains(new Net.Reload(0, Gun.AK47)));
        mc.options.keyAttack.setDown(true);
        // For five client ticks the held trigger sends no Fire while the server's reload cooldown
        // runs.
        for (int i = 0; i < 5; i++) assertTrue(sent().stream().noneMatch(p -> p instanceof Net.Fire));
        while (Game.player.getCooldowns().isOnCooldown(gun.getItem())) Game.tick();
        assertTrue(sent().contains(new Net.Fire(0, Gun.AK47, false)));
        // The reload filled the magazine to 30, and the first shot after it leaves 29.
        assertEquals(29, GunItem.ammo(gun));
    }

    @Test
    void keysBehindAScreenOrWithoutAGunAreDropped() {
        ItemStack gun = hold(GunItem.loaded(Gun.M1911));
        // A semi-automatic gun fires once per pull, however long the trigger is held.
        mc.options.keyAttack.setDown(true);
        // Twelve ticks with the button held would fire more than once on an automatic gun; here
        // the count drops by exactly one.
        for (int i = 0; i < 12; i++) Game.clientTick();
        assertEquals(Gun.M1911.magazine - 1, GunItem.ammo(gun));
        mc.options.keyAttack.setDown(false);
        PacketDistributor.DELIVERED.clear();

        // Behind a screen only the beam key goes through; the reload click is used up.
        mc.setScreen(new Screen(Component.literal("menu")) {});
        WeaponsClient.RELOAD.press();
        WeaponsClient.BEAM.press();
        assertEquals(List.of(new Net.Beam()), sent());
        mc.setScreen(null);
        // Closing the screen sends nothing, so the reload press was consumed, not queued.
        assertEquals(List.of(), sent());

        // Presses made with no gun in hand are thrown away.
        hold(ItemStack.EMPTY);
        WeaponsClient.RELOAD.press();
        Game.tick();
        WeaponsClient.FIT.press();
        assertEquals(List.of(), sent());
        hold(gun);
        // Holding the gun again must not replay the presses made while the hand was empty.
        assertEquals(List.of(), sent());
    }
}
