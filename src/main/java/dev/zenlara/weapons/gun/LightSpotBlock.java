package dev.zenlara.weapons.gun;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The light a gun's flashlight casts, placed by {@link Flashlight#onPlayerTick} where the beam
 * lands. It is invisible and has no shape, so shots and clicks pass through it, and it puts
 * itself out once {@link Flashlight} stops renewing it.
 */
public class LightSpotBlock extends Block {
    /** Ticks between checks; a spot goes out within this long of its last renewal window. */
    private static final int CHECK = 4;

    public LightSpotBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
        super.onPlace(state, level, pos, oldState, moving);
        if (!level.isClientSide) level.scheduleTick(pos, this, CHECK);
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Still renewed: check again later. Otherwise back to air, quietly.
        if (Flashlight.lit(level, pos)) level.scheduleTick(pos, this, CHECK);
        else level.setBlock(pos, Blocks.AIR.defaultBlockState(), Flashlight.QUIET);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }
}
