package dev.zenlara.weapons.bench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.client.FittingScreen;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.gun.Attachment;
import dev.zenlara.weapons.gun.Fitted;
import dev.zenlara.weapons.gun.Gun;
import dev.zenlara.weapons.gun.GunItem;
import dev.zenlara.weapons.gun.Mount;
import dev.zenlara.weapons.gun.Stats;
import dev.zenlara.weapons.net.Net;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** Fitting in the field through the fit key's payload: the attachments component, stats, rail rules and magazines. */
class FittingTest {
    /** Menu slots: the seven mounts, the bench's gun slot, then the pack (inventory 9 on). */
    private static final int PACK = 8;
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        Game.start();
        player = Game.player;
        player.closeContainer();
        player.getInventory().clearContent();
        player.getInventory().selected = 0;
        player.getAbilities().instabuild = false;
        player.moveTo(1010.5, 65, 10.5, 0, 0);
    }

    /** Holds the gun and the pieces (from inventory slot 9 on), then presses the fit key. */
    private FittingMenu open(ItemStack gun, Attachment... pieces) {
        player.getInventory().setItem(0, gun);
        for (int i = 0; i < pieces.length; i++) {
            player.getInventory().setItem(9 + i, new ItemStack(ModRegistry.ATTACHMENT_ITEMS.get(pieces[i]).get()));
        }
        PacketDistributor.sendToServer(new Net.OpenFitting());
        return assertInstanceOf(FittingMenu.class, player.containerMenu);
    }

    private void click(int slot) {
        Minecraft mc = Minecraft.getInstance();
        mc.gameMode.handleInventoryMouseClick(player.containerMenu.containerId, slot, 0, ClickType.PICKUP, mc.player);
    }

    /** Moves the piece in pack slot {@code from} into its mount. */
    private void fit(int from, Mount mount) {
        click(PACK + from);
        click(mount.ordinal());
    }

    @Test
    void fitInField() {
        ItemStack gun = GunItem.loaded(Gun.AK47);
        int range = Stats.of(gun).range;
        FittingMenu menu = open(gun, Attachment.EXTENDED_BARREL);
        assertFalse(menu.bench);
        assertInstanceOf(FittingScreen.class, Minecraft.getInstance().screen);
        fit(0, Mount.BARREL);
        ItemStack held = player.getMainHandItem();
        assertEquals(List.of(Attachment.EXTENDED_BARREL), held.get(ModRegistry.FITTED.get()).list());
        assertTrue(Stats.of(held).range > range);
        assertTrue(player.getInventory().getItem(9).isEmpty());
        // The held gun's hotbar slot (menu slot 35) is locked while it is fitted.
        click(35);
        assertTrue(menu.getCarried().isEmpty());
        // Taking it off again writes an empty fit and restores the range.
        click(Mount.BARREL.ordinal());
        assertTrue(Fitted.of(held).isEmpty());
        assertEquals(range, Stats.of(held).range);
    }

    @Test
    void railRules() {
        FittingMenu menu = open(GunItem.loaded(Gun.AK47), Attachment.RED_DOT, Attachment.RAIL_KIT);
        // The AK47 has no built-in rail: the sight waits for the kit and stays on the cursor.
        assertTrue(menu.waitsOnRail(Mount.OPTIC.ordinal()));
        fit(0, Mount.OPTIC);
        assertNull(Fitted.of(player.getMainHandItem()).get(Mount.OPTIC));
        click(PACK);
        fit(1, Mount.RAIL);
        assertFalse(menu.waitsOnRail(Mount.OPTIC.ordinal()));
        fit(0, Mount.OPTIC);
        assertTrue(Fitted.of(player.getMainHandItem()).has(Attachment.RED_DOT));
        // The kit holds the sight, so it cannot come off while the sight is on.
        assertTrue(menu.railHeld(Mount.RAIL.ordinal()));
        click(Mount.RAIL.ordinal());
        assertTrue(Fitted.of(player.getMainHandItem()).has(Attachment.RAIL_KIT));
        assertTrue(menu.getCarried().isEmpty());
        // A gun with its own rails (AR15) takes the sight at once and offers no rail mount.
        player.closeContainer();
        player.getInventory().clearContent();
        FittingMenu ar = open(GunItem.loaded(Gun.AR15), Attachment.RED_DOT);
        assertFalse(ar.slots.get(Mount.RAIL.ordinal()).isActive());
        fit(0, Mount.OPTIC);
        assertTrue(Fitted.of(player.getMainHandItem()).has(Attachment.RED_DOT));
    }

    @Test
    void smallerMagazineGivesRoundsBack() {
        ItemStack gun = GunItem.loaded(Gun.AK47);
        Fitted.set(gun, new Fitted(List.of(Attachment.DRUM_MAG)));
        GunItem.setAmmo(gun, 75);
        open(gun, Attachment.EXTENDED_MAG);
        // The extended magazine (40) swaps in for the drum (75): 35 rounds come back.
        fit(0, Mount.MAGAZINE);
        ItemStack held = player.getMainHandItem();
        assertTrue(Fitted.of(held).has(Attachment.EXTENDED_MAG));
        assertEquals(40, GunItem.ammo(held));
        assertEquals(35, player.getInventory().items.stream().filter(s -> s.is(Gun.AK47.ammo.item()))
                .mapToInt(ItemStack::getCount).sum());
        assertTrue(player.containerMenu.getCarried().is(ModRegistry.ATTACHMENT_ITEMS.get(Attachment.DRUM_MAG).get()));
    }
}
