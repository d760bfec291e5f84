/*
 * Keeps the scoreboard's facing in block state and leaves all it shows to
 * RangeScoreboardBlockEntity, which the block creates and draws with a block entity renderer. On
 * the server a right click only asks that entity to step to its next mode. When the player holds a
 * range remote, the block passes the click to the remote item instead.
 */
package dev.zenlara.weapons.range;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/** The range's scoreboard. Using it steps what it shows: best runs, last runs, or both in turn. */
public class RangeScoreboardBlock extends Block implements EntityBlock {
    /**
     * Kept in block state, so placement and rotate set it and it is saved with the chunk;
     * createBlockStateDefinition registers it.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public RangeScoreboardBlock(Properties properties) {
        super(properties);
        // NORTH is only the default; getStateForPlacement replaces it each time the block is
        // placed.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The board faces the player who places it.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    /**
     * Rotation turns the facing along with the structure. For example, a player facing south
     * places the board facing north, and a clockwise quarter turn makes that east.
     */
    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RangeScoreboardBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // A held remote passes, so its own use links or wipes the board.
        if (player.getMainHandItem().getItem() instanceof RangeRemoteItem) return InteractionResult.PASS;
        // Clients answer SUCCESS without touching the entity, so the mode changes only on the
        // server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // The board sends its new mode to clients itself.
        if (level.getBlockEntity(pos) instanceof RangeScoreboardBlockEntity board) board.nextShow();
        // The server consumes the use even when no board entity is found at the position.
        return InteractionResult.CONSUME;
    }
}
