package dev.zenlara.weapons.range;

import dev.zenlara.weapons.core.ModRegistry;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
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
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One post of a {@linkplain CourseStationBlockEntity course} timing gate.
 * Two posts facing each other form one gate; a runner crossing one of the
 * beams between them trips it. Right click with an empty hand turns a post
 * a quarter turn clockwise.
 */
public class CourseGateBlock extends Block implements EntityBlock {
	public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
	/** How far a gate reaches to find its mate. */
	public static final int SPAN = 16;
	/** The beam heights, measured from the foot of the post. */
	public static final double[] BEAMS = {0.45, 1.25};
	/**
	 * A five-pixel-wide column centred in the block, full height; this is both the outline and the
	 * collision box.
	 */
	private static final VoxelShape SHAPE = Block.box(5.5, 0, 5.5, 10.5, 16, 10.5);

	public CourseGateBlock(BlockBehaviour.Properties properties) {
		super(properties);
		registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(FACING);
	}

	@Override
	public BlockState getStateForPlacement(BlockPlaceContext context) {
		// Default faces the placer. It is only replaced when a post within SPAN faces back, and
		// the nearest one wins.
		Direction best = context.getHorizontalDirection().getOpposite();
		int shortest = Integer.MAX_VALUE;
		for (Direction side : Direction.Plane.HORIZONTAL) {
			int back = facingBack(context.getLevel(), context.getClickedPos(), side);
			// A result of 0 means no facing post on that side. The strict less-than lets the first
			// side in HORIZONTAL order win a tie.
			if (back > 0 && back < shortest) {
				shortest = back;
				best = side;
			}
		}
		return defaultBlockState().setValue(FACING, best);
	}

	/**
	 * The distance to the first gate post within {@code SPAN} in that direction
	 * if it faces back, otherwise 0.
	 */
	private static int facingBack(BlockGetter level, BlockPos pos, Direction side) {
		for (int k = 1; k <= SPAN; k++) {
			BlockState there = level.getBlockState(pos.relative(side, k));
			// The first post found ends the search even if it faces away, so a post in between
			// hides any post beyond it.
			if (there.getBlock() instanceof CourseGateBlock)
				return there.getValue(FACING) == side.getOpposite() ? k : 0;
		}
		return 0;
	}

	/**
	 * The post facing back at the one at {@code pos}, or null.
	 */
	@Nullable
	public static BlockPos partner(BlockGetter level, BlockPos pos) {
		BlockState state = level.getBlockState(pos);
		if (!(state.getBlock() instanceof CourseGateBlock))
			return null;
		Direction facing = state.getValue(FACING);
		// Only the post's own facing is searched. A post that faces back from behind it does not
		// pair.
		int k = facingBack(level, pos, facing);
		return k > 0 ? pos.relative(facing, k) : null;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
		BlockHitResult hit) {
		if (!player.getMainHandItem().isEmpty())
			return InteractionResult.PASS;
		// The client only reports success; the turn, the message and the sound happen on the
		// server.
		if (level.isClientSide)
			return InteractionResult.SUCCESS;
		// Turning can break or make a pairing, so the partner is looked up after the new state is
		// set.
		BlockState turned = state.setValue(FACING, state.getValue(FACING).getClockWise());
		level.setBlock(pos, turned, Block.UPDATE_ALL);
		BlockPos other = partner(level, pos);
		Component way = Component.translatable("message.arsenal_of_weapons.range.gate_way."
			+ turned.getValue(FACING).getSerializedName());
		player.displayClientMessage(other == null
			? Component.translatable("message.arsenal_of_weapons.range.gate_turned_alone", way, SPAN)
			: Component.translatable("message.arsenal_of_weapons.range.gate_turned_paired", way,
				(int) Math.round(Math.sqrt(pos.distSqr(other)))), true);
		level.playSound(null, pos, SoundEvents.NOTE_BLOCK_HAT.value(), SoundSource.BLOCKS, 0.6F,
			other == null ? 0.8F : 1.5F);
		return InteractionResult.CONSUME;
	}

	@Override
	protected BlockState rotate(BlockState state, Rotation rotation) {
		return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPE;
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		// The baked block model is not drawn, so the post's look comes from its block entity's
		// renderer.
		return RenderShape.ENTITYBLOCK_ANIMATED;
	}

	@Nullable
	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new Post(pos, state);
	}

	/** A post holds no state of its own. */
	public static class Post extends BlockEntity {
		public Post(BlockPos pos, BlockState state) {
			super(ModRegistry.COURSE_GATE_ENTITY.get(), pos, state);
		}
	}
}
