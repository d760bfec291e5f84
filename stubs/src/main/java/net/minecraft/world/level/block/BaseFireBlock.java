// A stand-in for Minecraft's net.minecraft.world.level.block.BaseFireBlock, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/** Fire that stands on a solid block; it does not spread or burn out here. */
public class BaseFireBlock extends Block {
    private static final VoxelShape FLAT = Block.box(0, 0, 0, 16, 1, 16);

    public BaseFireBlock(Properties properties) { super(properties); }

    public static BlockState getState(BlockGetter level, BlockPos pos) {
        BlockState below = level.getBlockState(pos.below());
        return (below.is(Blocks.SOUL_SAND) || below.is(Blocks.SOUL_SOIL) ? Blocks.SOUL_FIRE : Blocks.FIRE).defaultBlockState();
    }

    @Override protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) { return level.getBlockState(pos.below()).isSolidRender(level, pos.below()); }
    @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return FLAT; }
}
