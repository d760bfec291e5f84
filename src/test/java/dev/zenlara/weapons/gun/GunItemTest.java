/*
 * Checks the gun item's tooltip, its ammo bar and the slowdown a heavy gun puts on its holder. The
 * tooltip is read as plain strings in normal, non-advanced mode: after the name come ammo, damage
 * and fire mode, then fitted pieces, then a key hint on guns that take attachments. The slowdown
 * test ticks after each change to the inventory, since the speed is only rechecked on a tick.
 */
package dev.zenlara.weapons.gun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

/** The gun item: its tooltip, its ammo bar and the slowdown it puts on its holder. */
class GunItemTest {

    @BeforeAll
    static void start() {
        Game.start();
    }

    static List<String> tooltip(ItemStack stack) {
        // TooltipContext.EMPTY and TooltipFlag.NORMAL give the tooltip as an ordinary player sees
        // it.
        return stack.getTooltipLines(Item.TooltipContext.EMPTY, Game.player, TooltipFlag.NORMAL)
                .stream().map(Component::getString).toList();
    }

    @Test
    void tooltipNamesAmmoRoundDamageModeFitAndKey() {
        ItemStack rifle = GunItem.loaded(Gun.AR15);
        GunItem.setAmmo(rifle, 12);
        GunItem.setRound(rifle, Round.EXPLOSIVE);
        Fitted.set(rifle, new Fitted(List.of(Attachment.LASER_SIGHT)));
        List<Component> lines = rifle.getTooltipLines(Item.TooltipContext.EMPTY, Game.player, TooltipFlag.NORMAL);
        assertEquals(List.of("Ammo: 12/30 Explosive Rifle Rounds", "Damage: 14", "Semi-automatic", " + Laser Sight"),
                tooltip(rifle).subList(1, 5));
        // The ammo line is coloured with the round's colour, keeping only its low 24 bits.
        assertEquals(Round.EXPLOSIVE.colour & 0xFFFFFF, lines.get(1).getStyle().color());
        assertTrue(lines.get(5).getString().startsWith("Press "));

        // pellets are counted, a fractional damage keeps its decimals; a gun without mounts has no key hint
        assertEquals("Damage: 1.5 x 8 pellets", tooltip(GunItem.loaded(Gun.REMINGTON870)).get(2));
        List<String> minigun = tooltip(GunItem.loaded(Gun.MINIGUN));
        // Four lines (name, ammo, damage, mode) mean the minigun shows no pieces and no key hint.
        assertEquals(4, minigun.size());
        assertEquals("Automatic", minigun.get(3));
    }

    @Test
    void ammoBarShrinksAndTurnsRedAtAQuarter() {
        ItemStack stack = GunItem.loaded(Gun.AR15);
        assertTrue(stack.getItem().isBarVisible(stack));
        // A full bar is 13 wide; at 7 of 30, 13 × 7 / 30 = 3.03 rounds down to 3, and 7/30 ≈ 0.23
        // is under a quarter, so the colour turns red.
        assertEquals(13, stack.getItem().getBarWidth(stack));
        assertEquals(0xE8C24A, stack.getItem().getBarColor(stack));
        GunItem.setAmmo(stack, 7);
        assertEquals(3, stack.getItem().getBarWidth(stack));
        assertEquals(0xD8432B, stack.getItem().getBarColor(stack));
    }

    @Test
    void heavyGunSlowsOnlyInTheMainHand() {
        var player = Game.player;
        player.getInventory().clearContent();
        player.getInventory().selected = 0;
        Game.tick();
        double base = player.getSpeed();
        player.getInventory().setItem(0, GunItem.loaded(Gun.MINIGUN));
        Game.tick();
        // Holding the minigun selected cuts speed to 0.6 of the empty-handed base; selecting the
        // empty slot 1 restores it, and an AR15 there adds no slowdown.
        assertEquals(base * 0.6, player.getSpeed(), 1e-6);
        player.getInventory().selected = 1;
        Game.tick();
        assertEquals(base, player.getSpeed(), 1e-6);
        player.getInventory().setItem(1, GunItem.loaded(Gun.AR15));
        Game.tick();
        assertEquals(base, player.getSpeed(), 1e-6);
        player.getInventory().clearContent();
    }
}
