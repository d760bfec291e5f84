package dev.zenlara.weapons.missile.launcher;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.missile.MissileItem;
import dev.zenlara.weapons.net.Net;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/// One part of a multiblock launcher (pad, screen or frame) at a given tier. The extra cells a
/// part occupies are filled with `LauncherPieceBlock`s that point back to it, and placement is
/// refused unless every one of those cells is free, so no half-built launcher is left behind.
public class LauncherBlock extends Block implements EntityBlock, PieceOwner {
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /// The three building parts; the tier comes from the registered block.
    public enum Part { PAD, SCREEN, FRAME }

    /// Height of the piece columns, in blocks.
    public static final int TALL = 3;

    public final Part part;
    public final int tier;

    private static final VoxelShape PAD_SHAPE = Block.box(0, 0, 0, 16, 6, 16);
    private static final VoxelShape FRAME_SHAPE = Block.box(2, 0, 2, 14, 16, 14);

    public LauncherBlock(Part part, int tier, Properties properties) {
        super(properties);
        this.part = part;
        this.tier = tier;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    /// The piece cells a part fills, each with its piece state: the pad gets a `TALL` column on
    /// either side, the frame the cells above it, the screen none.
    public static Map<BlockPos, BlockState> pieces(Part part, BlockPos anchor, Direction facing) {
        // Insertion order is kept: the clockwise column first, each column bottom to top.
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();
        BlockState piece = ModRegistry.LAUNCHER_PIECE.get().defaultBlockState();
        if (part == Part.PAD) {
            // Each side piece points back across to the anchor's column, and UP gives its height,
            // so owner() walks back to the anchor.
            for (Direction side : new Direction[] { facing.getClockWise(), facing.getCounterClockWise() })
                for (int up = 0; up < TALL; up++)
                    out.put(anchor.relative(side).above(up), piece.setValue(LauncherPieceBlock.TOWARD, side.getOpposite()).setValue(LauncherPieceBlock.UP, up));
        } else if (part == Part.FRAME) {
            // Starts at 1 because the anchor itself fills height 0. TOWARD DOWN makes owner() go
            // straight down UP cells.
            for (int up = 1; up < TALL; up++)
                out.put(anchor.above(up), piece.setValue(LauncherPieceBlock.TOWARD, Direction.DOWN).setValue(LauncherPieceBlock.UP, up));
        }
        return out;
    }

    /// Could the part be placed with the anchor there facing `facing`? Checks every cell the
    /// placement fills; a pad also needs the cells straight above it.
    public static boolean fits(BlockGetter level, BlockPos anchor, Part part, Direction facing) {
        for (BlockPos cell : pieces(part, anchor, facing).keySet())
            if (!level.getBlockState(cell).canBeReplaced()) return false;
        // The cells above a pad get no pieces, yet they must be free when placed.
        if (part == Part.PAD)
            for (int up = 1; up < TALL; up++)
                if (!level.getBlockState(anchor.above(up)).canBeReplaced()) return false;
        return true;
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // faces the placer
        Direction facing = context.getHorizontalDirection().getOpposite();
        // Null refuses the placement outright, so no anchor is placed without room for all its
        // pieces.
        return fits(context.getLevel(), context.getClickedPos(), part, facing) ? defaultBlockState().setValue(FACING, facing) : null;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.onPlace(state, level, pos, oldState, moving);
        // Pieces are placed once, on the server, when the block first appears. A FACING-only state
        // change is skipped.
        if (level.isClientSide || oldState.is(state.getBlock())) return;
        // A cell that is no longer replaceable is left as is and gets no piece. UPDATE_ALL updates
        // neighbours and clients.
        pieces(part, pos, state.getValue(FACING)).forEach((cell, piece) -> { if (level.getBlockState(cell).canBeReplaced()) level.setBlock(cell, piece, Block.UPDATE_ALL); });
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (part) {
            case PAD -> PAD_SHAPE;
            case FRAME -> FRAME_SHAPE;
            default -> super.getShape(state, level, pos, context); // the screen: full cube
        };
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return switch (part) {
            case PAD -> new LauncherPadBlockEntity(pos, state);
            case SCREEN -> new LauncherScreenBlockEntity(pos, state);
            case FRAME -> new LauncherFrameBlockEntity(pos, state);
        };
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result) {
        if (part != Part.PAD) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // only a missile goes onto an empty pad
        if (stack.getItem() instanceof MissileItem && level.getBlockEntity(pos) instanceof LauncherPadBlockEntity pad && pad.missile().isEmpty()) {
            if (!level.isClientSide) {
                pad.setMissile(stack.copyWithCount(1));
                if (!player.isCreative()) stack.shrink(1);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult result) {
        // the pad hands back its missile, the screen opens the launcher menu, the frame does nothing
        if (part == Part.FRAME) return InteractionResult.PASS;
        // The client reports success. All changes happen on the server below.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (part == Part.PAD && level.getBlockEntity(pos) instanceof LauncherPadBlockEntity pad && !pad.missile().isEmpty()) {
            ItemStack missile = pad.missile();
            pad.setMissile(ItemStack.EMPTY);
            // With a full inventory the missile is dropped at the player instead.
            if (!player.getInventory().add(missile)) player.drop(missile, false);
        } else if (part == Part.SCREEN && level.getBlockEntity(pos) instanceof LauncherScreenBlockEntity screen && player instanceof ServerPlayer server) {
            Net.openLauncher(server, screen);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbour, BlockPos from, boolean moving) {
        // a rising redstone edge on the screen launches; a held signal fires once
        if (part != Part.SCREEN || !(level instanceof ServerLevel server)) return;
        if (!(level.getBlockEntity(pos) instanceof LauncherScreenBlockEntity screen)) return;
        boolean now = level.hasNeighborSignal(pos);
        // Fires only on an off-to-on change. powered is updated on every neighbour change, so it
        // also records falling edges.
        if (now && !screen.powered) Launchers.launch(server, screen, null);
        screen.powered = now;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Runs only when the block really changes, not when only its state does.
        if (!state.is(newState.getBlock())) {
            if (part == Part.SCREEN && level instanceof ServerLevel server) LauncherSites.of(server).remove(pos);
            if (level.getBlockEntity(pos) instanceof LauncherPadBlockEntity pad)
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, pad.missile());
            // remove only the pieces that belong to this part
            for (BlockPos cell : pieces(part, pos, state.getValue(FACING)).keySet()) {
                BlockState there = level.getBlockState(cell);
                // The ownership check spares pieces that belong to a neighbouring part. A removed
                // piece's own onRemove destroys its owner only while that owner is still a
                // PieceOwner.
                if (there.getBlock() instanceof LauncherPieceBlock && LauncherPieceBlock.owner(cell, there).equals(pos))
                    level.removeBlock(cell, false);
            }
        }
        super.onRemove(state, level, pos, newState, moving);
    }

    /// The registered block of a part at a tier (1-based).
    public static LauncherBlock of(Part part, int tier) { return ModRegistry.LAUNCHERS.get(part).get(tier - 1).get(); }
}
