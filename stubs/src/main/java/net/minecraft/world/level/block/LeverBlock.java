// A stand-in for Minecraft's net.minecraft.world.level.block.LeverBlock, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.BlockHitResult;

/** A switch: use flips it, and while on it powers the blocks beside it. */
public class LeverBlock extends Block {
    public LeverBlock(Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(BlockStateProperties.POWERED, false));
    }

    /**
     * The game's lever also has attach-face and facing properties, not just POWERED.
     */
    @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(BlockStateProperties.POWERED); }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide) level.setBlock(pos, state.setValue(BlockStateProperties.POWERED, !state.getValue(BlockStateProperties.POWERED)), UPDATE_ALL);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override protected boolean isSignalSource(BlockState state) { return true; }
    /**
     * No direct signal is given here, unlike the game's lever, which gives 15 to the block it is
     * attached to.
     */
    @Override protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction dir) { return state.getValue(BlockStateProperties.POWERED) ? 15 : 0; }
}
