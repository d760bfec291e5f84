package dev.zenlara.weapons.missile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.missile.launcher.LauncherBlock;
import dev.zenlara.weapons.missile.launcher.LauncherBlock.Part;
import dev.zenlara.weapons.missile.launcher.LauncherPadBlockEntity;
import dev.zenlara.weapons.missile.launcher.LauncherPieceBlock;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** Building launchers of each tier, refusing a cramped spot, breaking as a whole, and loading the pad. */
class LauncherBuildTest {
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        Game.start();
        player = Game.player;
        player.getInventory().clearContent();
        player.getAbilities().instabuild = false;
        player.setShiftKeyDown(false);
    }

    /** Clears the cells above the ground around a spot and stands the player south of it, facing north. */
    private void site(BlockPos at) {
        for (BlockPos pos : BlockPos.betweenClosed(at.offset(-3, 0, -3), at.offset(3, 4, 3)))
            Game.level.setBlock(pos, Blocks.AIR.defaultBlockState(), 2);
        for (ItemEntity item : Game.level.getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(6))) item.discard();
        player.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 5.5, 180, 0);
    }

    private void use(BlockPos pos, Direction face) {
        player.gameMode.useItemOn(player, Game.level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    /** Places a part from its item by clicking the ground beneath the spot. */
    private void place(Part part, int tier, BlockPos at) {
        player.getInventory().setItem(0, new ItemStack(LauncherBlock.of(part, tier)));
        use(at.below(), Direction.UP);
    }

    private static boolean air(BlockPos pos) {
        return Game.level.getBlockState(pos).isAir();
    }

    private static BlockPos owner(BlockPos piece) {
        return LauncherPieceBlock.owner(piece, Game.level.getBlockState(piece));
    }

    @Test
    void buildEachTierAndBreakAsAWhole() {
        for (int tier = 1; tier <= 3; tier++) {
            BlockPos pad = new BlockPos(3000 + tier * 10, 0, 0), screen = pad.offset(0, 0, 1), frame = pad.offset(0, 0, -1);
            site(pad);
            place(Part.PAD, tier, pad);
            place(Part.SCREEN, tier, screen);
            place(Part.FRAME, tier, frame);
            assertEquals(Direction.SOUTH, Game.level.getBlockState(pad).getValue(LauncherBlock.FACING));
            assertInstanceOf(LauncherPadBlockEntity.class, Game.level.getBlockEntity(pad));
            assertEquals(tier, ((LauncherBlock) Game.level.getBlockState(screen).getBlock()).tier);
            // The pad stands between two columns of three pieces, the frame under two, the screen alone.
            for (int up = 0; up < 3; up++) {
                assertEquals(pad, owner(pad.offset(1, up, 0)));
                assertEquals(pad, owner(pad.offset(-1, up, 0)));
            }
            assertEquals(frame, owner(frame.above(1)));
            assertEquals(frame, owner(frame.above(2)));
            assertTrue(air(screen.above()) && player.getMainHandItem().isEmpty());

            // Breaking a piece breaks its pad and the pad's other pieces, and the pad drops; the frame stays.
            player.gameMode.destroyBlock(pad.offset(1, 2, 0));
            for (int up = 0; up < 3; up++) assertTrue(air(pad.above(up)) && air(pad.offset(1, up, 0)) && air(pad.offset(-1, up, 0)));
            assertTrue(Game.level.getBlockState(frame).is(LauncherBlock.of(Part.FRAME, tier)));
            var padItem = LauncherBlock.of(Part.PAD, tier).asItem();
            assertEquals(1, Game.level.getEntitiesOfClass(ItemEntity.class, new AABB(pad).inflate(2), item -> item.getItem().is(padItem)).size());
            player.gameMode.destroyBlock(frame);
            assertTrue(air(frame.above(2)));
        }

        // A cramped spot is refused: a block where a side column would stand, or over the pad.
        BlockPos pad = new BlockPos(3050, 0, 0);
        site(pad);
        Game.level.setBlock(pad.offset(-1, 2, 0), Blocks.STONE.defaultBlockState(), 3);
        place(Part.PAD, 1, pad);
        assertTrue(air(pad));
        assertEquals(1, player.getMainHandItem().getCount());
        Game.level.setBlock(pad.offset(-1, 2, 0), Blocks.AIR.defaultBlockState(), 3);
        Game.level.setBlock(pad.above(2), Blocks.STONE.defaultBlockState(), 3);
        place(Part.PAD, 1, pad);
        assertTrue(air(pad));
    }

    @Test
    void loadUnloadAndDropOnBreak() {
        BlockPos pad = new BlockPos(3070, 0, 0);
        site(pad);
        place(Part.PAD, 2, pad);
        LauncherPadBlockEntity entity = (LauncherPadBlockEntity) Game.level.getBlockEntity(pad);
        ItemStack missile = new ItemStack(ModRegistry.MISSILES.get(Warhead.CONVENTIONAL).get());

        // Loaded through a side piece, as a player clicks any part of the pad.
        player.getInventory().setItem(0, missile.copy());
        use(pad.offset(-1, 0, 0).above(), Direction.SOUTH);
        assertTrue(entity.missile().is(missile.getItem()));
        assertTrue(player.getMainHandItem().isEmpty());
        // The client's pad learns of it, for the renderer.
        var seen = assertInstanceOf(LauncherPadBlockEntity.class, Minecraft.getInstance().level.getBlockEntity(pad));
        assertTrue(seen.missile().is(missile.getItem()));
        // An empty hand takes it back.
        use(pad, Direction.UP);
        assertTrue(entity.missile().isEmpty());
        assertTrue(player.getInventory().getItem(0).is(missile.getItem()));
        assertTrue(seen.missile().isEmpty());

        // Loaded again, then broken: the missile drops with the pad.
        use(pad, Direction.UP);
        player.gameMode.destroyBlock(pad);
        assertFalse(Game.level.getEntitiesOfClass(ItemEntity.class, new AABB(pad).inflate(2),
                item -> item.getItem().is(missile.getItem())).isEmpty());
    }
}
