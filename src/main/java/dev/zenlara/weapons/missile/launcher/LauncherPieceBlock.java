package dev.zenlara.weapons.missile.launcher;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/// A filler cell of a launcher part. It records the way back to the part that owns it
/// (`TOWARD` plus its height `UP`), passes every interaction to that owner, and breaking it
/// breaks the owner.
public class LauncherPieceBlock extends Block {
    /**
     * FACING allows up and down. Frame columns use DOWN, and pad side columns use a horizontal
     * direction.
     */
    public static final DirectionProperty TOWARD = BlockStateProperties.FACING;
    /// Height above the owner's level, 0..TALL-1.
    public static final IntegerProperty UP = IntegerProperty.create("up", 0, LauncherBlock.TALL - 1);

    // a post in the middle of the cell
    private static final VoxelShape MAST = Block.box(5, 0, 5, 11, 16, 11);
    // the post standing on a base plate, for the bottom cell of a side column
    private static final VoxelShape FOOT = Shapes.or(Block.box(0, 0, 0, 16, 3, 16), MAST);
    // the column above a frame
    private static final VoxelShape TOWER = Block.box(2, 0, 2, 14, 16, 14);

    public LauncherPieceBlock(Properties properties) {
        super(properties);
        // The default state points at its own cell. Pieces placed by LauncherBlock always set both
        // TOWARD and UP.
        registerDefaultState(stateDefinition.any().setValue(TOWARD, Direction.DOWN).setValue(UP, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TOWARD, UP);
    }

    /// Where this cell's owner is: `UP` cells down, then one step `TOWARD` if that is horizontal.
    public static BlockPos owner(BlockPos pos, BlockState state) {
        // Example: UP 2 with TOWARD west means two cells down, then one cell west.
        BlockPos base = pos.below(state.getValue(UP));
        Direction toward = state.getValue(TOWARD);
        return toward.getAxis().isHorizontal() ? base.relative(toward) : base;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A vertical TOWARD marks a column above a frame. A horizontal one marks a pad side
        // column.
        if (!state.getValue(TOWARD).getAxis().isHorizontal()) return TOWER;
        return state.getValue(UP) == 0 ? FOOT : MAST;
    }

    // interaction passes to the owner, as if the owner itself had been clicked
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result) {
        BlockPos anchor = owner(pos, state);
        // The hit is retargeted to the anchor so the owner's handler finds its own block entity.
        // Location and face are kept.
        return level.getBlockState(anchor).useItemOn(stack, level, player, hand, new BlockHitResult(result.getLocation(), result.getDirection(), anchor, result.isInside()));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult result) {
        BlockPos anchor = owner(pos, state);
        return level.getBlockState(anchor).useWithoutItem(level, player, new BlockHitResult(result.getLocation(), result.getDirection(), anchor, result.isInside()));
    }

    // breaking any piece breaks the owner, which then removes the rest of its pieces
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        BlockPos anchor = owner(pos, state);
        // Only a PieceOwner at the anchor is broken, never whatever else stands there. Creative
        // players get no drops.
        if (!level.isClientSide && level.getBlockState(anchor).getBlock() instanceof PieceOwner) {
            level.destroyBlock(anchor, !player.isCreative());
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    // covers removals that do not pass through playerWillDestroy, such as explosions or replacement
    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        BlockPos anchor = owner(pos, state);
        // Unlike a player break, this always drops the owner's item. The owner check keeps a
        // removed owner from being destroyed twice.
        if (!state.is(newState.getBlock()) && !level.isClientSide && level.getBlockState(anchor).getBlock() instanceof PieceOwner) level.destroyBlock(anchor, true);
        super.onRemove(state, level, pos, newState, moving);
    }

    // picking a piece gives the owner's block
    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        // If the owner is gone, this gives the item of whatever block is there now.
        return new ItemStack(level.getBlockState(owner(pos, state)).getBlock());
    }
}
