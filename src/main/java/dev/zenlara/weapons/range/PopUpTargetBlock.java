package dev.zenlara.weapons.range;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A figure target on a lifter that knocks down when hit hard enough and stands back up. */
public class PopUpTargetBlock extends RangeTargetBlock {
    /**
     * The figure stands on the lifter, 0.24 above the floor, hinged at its feet, and falls back
     * away from the shooter.
     */
    private static final Frame FIGURE = new Frame(0, 0.24, 0, 0.24, 0, -90f);
    /** Only the lifter's low base is solid, so a shot passes on to the figure above it. */
    private static final VoxelShape BASE = Block.box(1, 0, 1, 15, 3, 15);

    public PopUpTargetBlock(TargetKind kind, Properties properties) {
        super(kind, properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(RAISED, Boolean.TRUE)
                .setValue(POWERED, Boolean.FALSE));
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Faces the player placing it. POWERED starts as the current signal, so placing it next to
        // live redstone is not taken as a fresh rise.
        return defaultBlockState()
                .setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    @Override
    public Frame frame(BlockState state) {
        return FIGURE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return BASE;
    }
}
