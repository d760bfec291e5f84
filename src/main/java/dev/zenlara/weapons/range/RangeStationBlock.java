package dev.zenlara.weapons.range;

import dev.zenlara.weapons.client.StationScreen;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The range station: the console a shooter starts and stops runs from. Its targets, scoreboard
 * and track are linked with the {@link RangeRemoteItem range remote}.
 */
public class RangeStationBlock extends Block implements EntityBlock {
    /** Points back toward the shooter; the range lies the other way. */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    /** How the station stands; the block name is its kind followed by the suffix. */
    public enum Mount {
        STAND(""), DESK("_desk"), WALL("_wall");

        public final String suffix;

        Mount(String suffix) {
            this.suffix = suffix;
        }
    }

    public final Mount mount;

    public RangeStationBlock(BlockBehaviour.Properties properties, Mount mount) {
        super(properties);
        this.mount = mount;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RangeStationBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // Drawn by StationRenderer, with its text.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // A held remote passes, so its own use picks the station.
        if (player.getMainHandItem().getItem() instanceof RangeRemoteItem) return InteractionResult.PASS;
        // The screen opens on the client; everything it does reaches the server as payloads.
        if (level.isClientSide) StationScreen.open(pos);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Only when the block really goes, not when only its state changes.
        if (!state.is(newState.getBlock()) && level instanceof ServerLevel server
                && level.getBlockEntity(pos) instanceof RangeStationBlockEntity station) {
            station.removed(server);
        }
        super.onRemove(state, level, pos, newState, moving);
    }
}
