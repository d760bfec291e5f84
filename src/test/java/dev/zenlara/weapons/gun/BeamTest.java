/*
 * Checks the Beam payload on guns fitted with light and laser attachments, and the LIGHT_SPOT
 * block the server keeps where the beam lands. fitted builds a loaded AR15 with at most one
 * attachment and holds it through FireTest.hold; press sends Net.Beam and returns the BEAM flag
 * and BEAM_MODE as one string. Game is started once for the class, so the world and player carry
 * over between tests.
 */
package dev.zenlara.weapons.gun;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.net.Net;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Game;

/** The beam key cycling light and laser, and the light spot that follows the beam. */
class BeamTest {

    @BeforeAll
    static void start() {
        Game.start();
    }

    static ItemStack fitted(Attachment piece) {
        ItemStack gun = GunItem.loaded(Gun.AR15);
        // A null piece leaves the gun with no fitted attachments.
        if (piece != null) Fitted.set(gun, new Fitted(List.of(piece)));
        FireTest.hold(gun, 0);
        return gun;
    }

    static String press(ItemStack gun) {
        PacketDistributor.sendToServer(new Net.Beam());
        // A missing BEAM component reads as false and a missing mode prints as null, so "false
        // null" marks a gun with neither.
        return gun.getOrDefault(ModRegistry.BEAM.get(), false) + " " + gun.get(ModRegistry.BEAM_MODE.get());
    }

    @Test
    void beamKeyCyclesWhatTheFittedPiecesAllow() {
        ItemStack both = fitted(Attachment.LASER_LIGHT);
        // A laser-and-light piece steps the mode 1, 2, 3; the fourth press turns the beam off and
        // keeps mode 3.
        assertEquals("true 1", press(both));
        assertEquals("true 2", press(both));
        assertEquals("true 3", press(both));
        assertEquals("false 3", press(both));
        assertEquals("message.arsenal_of_weapons.beam.off", Game.player.messages.get(Game.player.messages.size() - 1).getKey());

        ItemStack light = fitted(Attachment.TACTICAL_LIGHT);
        // A mode set on a light-only gun is gone after the press, and the beam shows as the plain
        // light.
        light.set(ModRegistry.BEAM_MODE.get(), 2);
        assertEquals("true null", press(light));
        assertEquals(Flashlight.LIGHT, Flashlight.beams(light));
        assertEquals("false null", press(light));
        assertEquals("message.arsenal_of_weapons.beam.light_off", Game.player.messages.get(Game.player.messages.size() - 1).getKey());

        ItemStack bare = fitted(null);
        assertEquals("false null", press(bare));
        // A gun with no pieces never gets the BEAM component at all.
        assertFalse(bare.has(ModRegistry.BEAM.get()));
    }

    @Test
    void lightSpotFollowsTheBeamAndGoesOutBehindIt() {
        // A stone wall at z 305, x 1998 to 2002, four blocks high, sits in the beam's path.
        for (int x = 1998; x <= 2002; x++) for (int y = 0; y < 4; y++) Game.level.setBlock(new BlockPos(x, y, 305), Blocks.STONE.defaultBlockState(), 3);
        ItemStack gun = fitted(Attachment.TACTICAL_LIGHT);
        Game.player.moveTo(FireTest.X, 0, 300.5, 0, 0);
        press(gun);
        // With the player at x 2000.5 facing +z, the spot is the air cell just in front of the
        // wall.
        BlockPos spot = new BlockPos(2000, 1, 304);
        for (int i = 0; i < 3; i++) Game.tick();
        assertTrue(Game.level.getBlockState(spot).is(ModRegistry.LIGHT_SPOT.get()));
        // invisible and shapeless: a look passes through it to the wall
        BlockHitResult look = (BlockHitResult) Game.player.pick(10, 1, false);
        assertEquals(305, look.getBlockPos().getZ());
        for (int i = 0; i < 20; i++) Game.tick();
        assertTrue(Game.level.getBlockState(spot).is(ModRegistry.LIGHT_SPOT.get()));

        // Turning to face -z takes the beam off the wall, and the spot is cleared within 15 ticks.
        Game.player.setYRot(180);
        for (int i = 0; i < 15; i++) Game.tick();
        assertTrue(Game.level.getBlockState(spot).isAir());

        // a spot the client reports within reach is lit instead of the server's own cast; one too far is not
        BlockPos told = new BlockPos(2000, 2, 296), far = new BlockPos(2000, 2, 250);
        PacketDistributor.sendToServer(new Net.LightSpot(far));
        for (int i = 0; i < 2; i++) Game.tick();
        PacketDistributor.sendToServer(new Net.LightSpot(told));
        for (int i = 0; i < 2; i++) Game.tick();
        assertTrue(Game.level.getBlockState(told).is(ModRegistry.LIGHT_SPOT.get()));
        assertTrue(Game.level.getBlockState(far).isAir());
    }
}
