/*
 * Tests firing missiles from a launcher built straight into the level: from the screen's payload,
 * through each refusal message, and by a redstone signal. launcher() places the blocks and returns
 * the screen position that the payloads name. load() puts a missile item into the pad's block
 * entity. launch() sends the screen's launch payload and reads the last chat message sent to the
 * player. setUp removes missiles left by earlier tests, so missiles() counts only those fired in
 * the current test.
 */
package dev.zenlara.weapons.missile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.client.LaunchScreen;
import dev.zenlara.weapons.core.Config;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.missile.launcher.LauncherBlock;
import dev.zenlara.weapons.missile.launcher.LauncherBlock.Part;
import dev.zenlara.weapons.missile.launcher.LauncherPadBlockEntity;
import dev.zenlara.weapons.net.Net;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** Launching from the launch screen and by redstone: each refusal, and a flight that lands on its target. */
class LaunchTest {
    /**
     * Set again in each setUp, because Game.start() supplies the player.
     */
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        Game.start();
        player = Game.player;
        player.getInventory().clearContent();
        player.getAbilities().instabuild = false;
        // A 300-block search around x 3300 covers the pads at x 3100, the landing spots and
        // anything in flight.
        missiles(new BlockPos(3300, 0, 0)).forEach(MissileEntity::discard);
    }

    private static List<MissileEntity> missiles(BlockPos near) {
        return Game.level.getEntitiesOfClass(MissileEntity.class, new AABB(near).inflate(300));
    }

    /** A pad facing south with its screen south of it and, when asked, a frame north of it. */
    private BlockPos launcher(BlockPos pad, int tier, boolean frame) {
        // Clears a 7×5×7 box first, so blocks from earlier tests cannot change what gets placed.
        // Flag 2 skips neighbour updates.
        for (BlockPos pos : BlockPos.betweenClosed(pad.offset(-3, 0, -3), pad.offset(3, 4, 3)))
            Game.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
        // Without a frame only the pad and the screen are placed, which is a tier-1 style build.
        for (Part part : frame ? Part.values() : new Part[] {Part.PAD, Part.SCREEN}) {
            // The screen goes one block south (+z) of the pad and the frame one block north.
            BlockPos at = part == Part.PAD ? pad : part == Part.SCREEN ? pad.offset(0, 0, 1) : pad.offset(0, 0, -1);
            Game.level.setBlock(at, LauncherBlock.of(part, tier).defaultBlockState().setValue(LauncherBlock.FACING, Direction.SOUTH), 3);
        }
        // Puts the player 4.5 blocks south of the pad with yaw 180, facing back toward the
        // launcher.
        player.moveTo(pad.getX() + 0.5, 0, pad.getZ() + 4.5, 180, 0);
        return pad.offset(0, 0, 1);
    }

    private static void load(BlockPos pad, Warhead warhead) {
        ((LauncherPadBlockEntity) Game.level.getBlockEntity(pad)).setMissile(new ItemStack(ModRegistry.MISSILES.get(warhead).get()));
    }

    /** Sends what the launch screen sends on its launch button, and returns what the player is told. */
    private String launch(BlockPos screen, int x, int z) {
        // The final true is the launch flag; the redstone test sends false to store the target
        // without firing.
        PacketDistributor.sendToServer(new Net.SetLauncher(screen, x, z, 0, true));
        return player.messages.get(player.messages.size() - 1).getString();
    }

    @Test
    void screenLaunchFliesItsArcToTheTarget() {
        BlockPos pad = new BlockPos(3100, 0, 40), screen = launcher(pad, 3, true);
        load(pad, Warhead.CONVENTIONAL);
        // Clicking the screen with an empty hand opens it: the server sends OpenLauncher carrying
        // the screen position and tier, and the client shows LaunchScreen.
        player.gameMode.useItemOn(player, Game.level, ItemStack.EMPTY, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(screen), Direction.SOUTH, screen, false));
        Net.OpenLauncher open = assertInstanceOf(Net.OpenLauncher.class, PacketDistributor.DELIVERED.get(PacketDistributor.DELIVERED.size() - 1));
        assertEquals(screen, open.pos());
        assertEquals(3, open.tier());
        assertInstanceOf(LaunchScreen.class, Minecraft.getInstance().screen);
        // Closing the screen keeps it from affecting the payloads that follow.
        Minecraft.getInstance().setScreen(null);

        // The 60 blocks in the message are the x distance from 3100 to 3160.
        assertEquals("Conventional Missile launched at 3160, 40 (60 blocks)", launch(screen, 3160, 40));
        assertTrue(((LauncherPadBlockEntity) Game.level.getBlockEntity(pad)).missile().isEmpty());
        MissileEntity missile = missiles(pad).get(0);
        double top = 0;
        Vec3 last = missile.position();
        // position is recorded before each tick, so last keeps the final spot seen before the
        // missile is removed. The 200-tick cap stops the loop if the missile never lands.
        for (int i = 0; i < 200 && !missile.isRemoved(); i++) {
            last = missile.position();
            top = Math.max(top, last.y);
            Game.tick();
        }
        assertTrue(missile.isRemoved());
        assertTrue(top > 25, "arc top " + top);
        // It came down on the target (a tier 3 frame scatters it a block at most) and blew a crater there.
        assertTrue(Math.hypot(last.x - 3160.5, last.z - 40.5) < 4, "landed at " + last);
        // The block just under the target being air shows that a crater was blown.
        assertTrue(Game.level.getBlockState(new BlockPos(3160, -1, 40)).isAir());
    }

    @Test
    void eachRefusalSaysWhy() {
        BlockPos pad = new BlockPos(3100, 0, 80), screen = launcher(pad, 1, false);
        // Removing only the pad leaves a screen with no pad next to it.
        Game.level.setBlock(pad, Blocks.AIR.defaultBlockState(), 3);
        assertEquals("No launcher pad next to this panel", launch(screen, 3160, 80));
        // Rebuilding the launcher gives an empty pad for the next refusal.
        launcher(pad, 1, false);
        assertEquals("No missile loaded", launch(screen, 3160, 80));
        load(pad, Warhead.NUCLEAR);
        assertEquals("Needs a tier 3 launcher", launch(screen, 3160, 80));
        load(pad, Warhead.CONVENTIONAL);
        // 3106, 86 is about 8.5 blocks from the pad (6 and 6 on the two axes), below the 10-block
        // minimum.
        assertEquals("Target too near: at least 10 blocks", launch(screen, 3106, 86));
        // 3300 is 200 blocks from the pad, one over the 199-block limit.
        assertEquals("Target too far: at most 199 blocks", launch(screen, 3300, 80));
        Config.DISABLED_WARHEADS.set(List.of("conventional"));
        try {
            assertEquals("Conventional Missile is disabled on this server", launch(screen, 3160, 80));
        } finally {
            // Resetting the list in finally keeps a failed check from leaving conventional
            // missiles disabled for other tests.
            Config.DISABLED_WARHEADS.set(List.of());
        }
        // An EMP pulse jams the screen for 30 seconds.
        Blasts.emp(Game.level, Vec3.atCenterOf(screen), 8, true, true);
        assertEquals("Jammed by an EMP for 31 s", launch(screen, 3160, 80));
        // The client plays out the pulse it was shown.
        for (int i = 0; i < 60; i++) Game.clientTick();
        assertTrue(missiles(pad).isEmpty());
        // After every refusal the missile is still on the pad.
        assertTrue(((LauncherPadBlockEntity) Game.level.getBlockEntity(pad)).missile().is(ModRegistry.MISSILES.get(Warhead.CONVENTIONAL).get()));
    }

    @Test
    void risingRedstoneEdgeLaunchesOnce() {
        // The lever goes one block east of the screen, so flipping it powers the screen.
        BlockPos pad = new BlockPos(3100, 0, 120), screen = launcher(pad, 1, false), lever = screen.offset(1, 0, 0);
        load(pad, Warhead.CONVENTIONAL);
        // The screen is set and closed without launching.
        PacketDistributor.sendToServer(new Net.SetLauncher(screen, 3160, 120, 0, false));
        assertTrue(missiles(pad).isEmpty());
        Game.level.setBlock(lever, Blocks.LEVER.defaultBlockState(), 3);
        BlockHitResult flip = new BlockHitResult(Vec3.atCenterOf(lever), Direction.UP, lever, false);
        // Flipping the lever on gives the rising edge that fires the stored target.
        player.gameMode.useItemOn(player, Game.level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, flip);
        assertEquals(1, missiles(pad).size());

        // Reloaded under a held signal, another neighbour change does not fire; only the next rising edge does.
        load(pad, Warhead.CONVENTIONAL);
        // A stone placed west of the screen is a neighbour change while the lever is still on.
        Game.level.setBlock(screen.offset(-1, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        // This flip turns the lever off, so it cannot launch.
        player.gameMode.useItemOn(player, Game.level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, flip);
        assertEquals(1, missiles(pad).size());
        player.gameMode.useItemOn(player, Game.level, ItemStack.EMPTY, InteractionHand.MAIN_HAND, flip);
        // Turning the lever back on is a new rising edge, which fires the reloaded missile.
        assertEquals(2, missiles(pad).size());
    }
}
