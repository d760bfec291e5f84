/*
 * Renders the client HUD and checks the text it draws for four cases: a loaded gun, a Geiger
 * counter on radioactive ground, a designator and an uplink aimed at a wall, and an orbital
 * flight. Each test changes state on the server player, ticks so the change reaches mc.player,
 * then renders a frame and compares the drawn strings with keys translated the same way by text.
 * setUp and tidy share FEET and WALL and reset the floor, dose, exposure and orbital camera, so
 * one test's state does not carry into the next.
 */
package dev.zenlara.weapons.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.gun.Gun;
import dev.zenlara.weapons.gun.GunItem;
import dev.zenlara.weapons.net.Net;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** The HUD layers read the player's state: gun rounds, Geiger dose, binoculars, orbital aim and flight. */
class HudTest {
    /**
     * Both players stand on FEET facing along +z, so WALL, one block higher and ten blocks south,
     * sits at eye level in their line of sight.
     */
    private static final BlockPos FEET = new BlockPos(7100, 65, 0), WALL = new BlockPos(7100, 66, 10);
    private final Minecraft mc = Minecraft.getInstance();

    @BeforeEach
    void setUp() {
        Game.start();
        mc.setScreen(null);
        // The server player and the client player are both reset, because items are placed on the
        // server while the HUD and some checks read mc.player.
        for (Player p : new Player[] {Game.player, mc.player}) {
            p.getInventory().clearContent();
            p.getInventory().selected = 0;
            p.getAbilities().instabuild = false;
            p.stopUsingItem();
            // Centring on the block and zeroing yaw and pitch makes every test aim straight at
            // WALL.
            p.moveTo(FEET.getX() + 0.5, FEET.getY(), FEET.getZ() + 0.5, 0, 0);
        }
        // A stone floor replaces any radioactive dirt before the next test starts ticking.
        floor(Blocks.STONE);
        Game.level.setBlockAndUpdate(WALL, Blocks.STONE.defaultBlockState());
    }

    @AfterEach
    void tidy() {
        floor(Blocks.STONE);
        Game.player.setData(ModRegistry.DOSE, 0f);
        Game.player.setData(ModRegistry.EXPOSURE, 0f);
        // The camera and its effects are cleared here too, so a flight test that fails before the
        // jump key ends the flight does not leave the camera away.
        OrbitalCamera.stop();
        OrbitalFx.clear();
    }

    private static void floor(Block block) {
        // The three-by-three square one block below FEET, with the player standing on its centre.
        for (BlockPos pos : BlockPos.betweenClosed(FEET.offset(-1, -1, -1), FEET.offset(1, -1, 1)))
            Game.level.setBlockAndUpdate(pos, block.defaultBlockState());
    }

    /** Puts the stack in the server player's hand, and ticks so it reaches the client. */
    private void hold(ItemStack stack, int slot, ItemStack other) {
        // Slot 0 is the selected slot, so stack becomes the held item; other goes into a side
        // slot, such as reserve ammo.
        Game.player.getInventory().setItem(0, stack);
        Game.player.getInventory().setItem(slot, other);
        // One server tick then one client tick carry the inventory change to mc.player before a
        // frame is rendered.
        Game.tick();
        Game.clientTick();
    }

    private List<GuiGraphics.Text> frame() {
        return mc.renderFrame(0).texts;
    }

    private List<String> shown() {
        return frame().stream().map(GuiGraphics.Text::text).toList();
    }

    private static String text(String key, Object... args) {
        return Component.translatable(key, args).getString();
    }

    @Test
    void gunHudShowsLoadedAndReserveRounds() {
        ItemStack gun = GunItem.loaded(Gun.AR15);
        hold(gun, 5, new ItemStack(Gun.AR15.ammo.item(), 45));
        // orElseThrow fails the test when no drawn line matches, so this checks both the text and
        // its presence: 30 loaded over the 45 reserve rounds in slot 5.
        GuiGraphics.Text line = frame().stream().filter(t -> t.text().equals("30 / 45")).findFirst().orElseThrow();
        assertEquals(0xFFFFFFFF, line.colour());
        // A quarter magazine or less shows in the warning colour; creative shows no reserve count.
        GunItem.setAmmo(gun, 7);
        // The server tick syncs the new count; creative is switched on the client player, the one
        // the HUD reads.
        Game.tick();
        mc.player.getAbilities().instabuild = true;
        line = frame().stream().filter(t -> t.text().equals("7 / ∞")).findFirst().orElseThrow();
        // Seven of thirty is below a quarter of the magazine (7.5), so the line is drawn in the
        // warning colour.
        assertEquals(0xFFE0523A, line.colour());
    }

    @Test
    void geigerShowsExposureAndDose() {
        hold(new ItemStack(ModRegistry.GEIGER_COUNTER.get()), 1, ItemStack.EMPTY);
        floor(ModRegistry.RADIOACTIVE_DIRT.get());
        for (int i = 0; i < 41; i++) Game.tick();
        float rads = mc.player.getData(ModRegistry.EXPOSURE), dose = mc.player.getData(ModRegistry.DOSE);
        assertEquals(9 * 0.12f, rads, 1e-4);
        // The client's dose must have grown to at least twice the exposure after the ticks on the
        // dirt.
        assertTrue(dose >= 2 * rads - 1e-4);
        // The expected line is built with the exposure at one decimal and the dose floored, the
        // same way the HUD formats them.
        assertTrue(shown().contains(text("gui.arsenal_of_weapons.geiger", String.format("%.1f", rads), Mth.floor(dose))));
    }

    @Test
    void binocularsAndOrbitalAimReadTheAimedBlock() {
        hold(new ItemStack(ModRegistry.LASER_DESIGNATOR.get()), 1, ItemStack.EMPTY);
        // Using the designator starts item use on the client; the reading only shows while that
        // use lasts.
        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
        assertTrue(shown().contains(text("gui.arsenal_of_weapons.binoculars.reading", 9, 7100, 66, 10)));
        mc.player.stopUsingItem();
        assertFalse(shown().contains(text("gui.arsenal_of_weapons.binoculars.reading", 9, 7100, 66, 10)));

        // The uplink needs no use: holding it is enough for the target and inside lines to show.
        hold(new ItemStack(ModRegistry.ORBITAL_UPLINK.get()), 1, ItemStack.EMPTY);
        assertTrue(shown().containsAll(List.of(text("orbital.arsenal_of_weapons.hud.target", 7100, 66, 10, 9),
                text("orbital.arsenal_of_weapons.hud.inside"))));
    }

    @Test
    void orbitalFlightShowsBarsAndSkipHint() {
        hold(GunItem.loaded(Gun.AR15), 1, ItemStack.EMPTY);
        Net.orbital(Game.player, new Vec3(7160, 64, 0), 8, Game.level.getGameTime() + 20, true);
        String skip = text("orbital.arsenal_of_weapons.skip", "Space");
        GuiGraphics g = mc.renderFrame(0);
        // Only the bars and the hint: the other layers, the gun HUD among them, are hidden.
        assertEquals(List.of(skip), g.texts.stream().map(GuiGraphics.Text::text).toList());
        // At least two filled rectangles are drawn, the bars the comment above names.
        assertTrue(g.fills >= 2);
        // The mouse turns the player no more while the camera is away.
        float yaw = mc.player.getYRot(), pitch = mc.player.getXRot();
        // A large mouse movement that would turn the player visibly if input still reached it.
        mc.turnPlayer(200, 100);
        assertEquals(yaw, mc.player.getYRot());
        assertEquals(pitch, mc.player.getXRot());
        // The jump key ends the flight on the next client tick; it is released straight away so it
        // does not stay down.
        mc.options.keyJump.press();
        Game.clientTick();
        mc.options.keyJump.setDown(false);
        assertFalse(OrbitalCamera.active());
        // With the camera back, the gun HUD returns alone: 30 loaded and no reserve, as no ammo is
        // in the inventory.
        assertEquals(List.of("30 / 0"), shown());
    }
}
