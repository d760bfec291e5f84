package dev.zenlara.weapons.range;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A track piece lying along a horizontal axis, at the top or the bottom of its
 * block. Connected pieces of the same axis and half form a run that a range
 * station can use.
 */
public class TargetTrackBlock extends Block {
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.HORIZONTAL_AXIS;
    public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;

    // Top rail
    private static final VoxelShape TOP_X = Block.box(0, 12, 6, 16, 16, 10);
    /**
     * Rails are 4 pixels wide at the centre; the top rail fills the upper 4 pixels, the bottom one
     * the lower 3.
     */
    private static final VoxelShape TOP_Z = Block.box(6, 12, 0, 10, 16, 16);
    // Bottom rail
    private static final VoxelShape BOTTOM_X = Block.box(0, 0, 6, 16, 3, 10);
    private static final VoxelShape BOTTOM_Z = Block.box(6, 0, 0, 10, 3, 16);

    /** how many blocks above the station to search for track */
    public static final int HIGHEST = 6;

    /** how many blocks ahead of the station to search for track */
    public static final int AHEAD = 5;

    /** how many blocks to either side of the station to search for track */
    public static final int ASIDE = 3;

    public TargetTrackBlock(Properties props) {
        super(props);
        // A freshly placed piece without context lies along Z at the top.
        this.registerDefaultState(this.stateDefinition.any()
                .setValue(AXIS, Direction.Axis.Z)
                .setValue(HALF, Half.TOP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS, HALF);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction clicked = context.getClickedFace();
        BlockPos clickPos = context.getClickedPos();

        // Clicking an underside puts the rail at the top, clicking a top face
        // puts it at the bottom; on a side face the click height decides.
        Half half = clicked == Direction.DOWN ? Half.TOP : clicked == Direction.UP ? Half.BOTTOM
                : context.getClickLocation().y - clickPos.getY() > 0.5 ? Half.TOP : Half.BOTTOM;

        // Clicking the side of another track piece continues it with the same axis and half.
        BlockState clickedState = context.getLevel().getBlockState(clickPos.relative(clicked.getOpposite()));
        // The block behind the clicked face is the one that was clicked; top and bottom faces
        // never continue a run.
        if (clicked.getAxis().isHorizontal() && clickedState.getBlock() instanceof TargetTrackBlock) {
            return defaultBlockState().setValue(AXIS, clickedState.getValue(AXIS))
                    .setValue(HALF, clickedState.getValue(HALF));
        }
        return defaultBlockState()
                .setValue(AXIS, context.getHorizontalDirection().getAxis())
                .setValue(HALF, half);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // A half turn keeps the axis; only quarter turns swap X and Z.
        boolean turns = rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90;
        return turns ? state.setValue(AXIS,
                state.getValue(AXIS) == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X)
                : state;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        boolean alongX = state.getValue(AXIS) == Direction.Axis.X;
        return state.getValue(HALF) == Half.TOP
                ? (alongX ? TOP_X : TOP_Z)
                : (alongX ? BOTTOM_X : BOTTOM_Z);
    }

    /**
     * A straight line of connected track pieces of one half, from {@code first}
     * to {@code last}.
     */
    public record Run(BlockPos first, BlockPos last, Direction way, Half half) {
        /** the number of pieces, so 1 for a single piece */
        public int length() {
            // First and last differ along one axis only, so the Manhattan distance counts the
            // steps between them. For example, (0,64,0) to (4,64,0) gives 4 + 1 = 5 pieces.
            return first.distManhattan(last) + 1;
        }

        public boolean contains(BlockPos pos) {
            // First may lie on either side of last depending on the run's direction, so the bounds
            // are sorted before testing.
            BlockPos lo = new BlockPos(
                    Math.min(first.getX(), last.getX()),
                    Math.min(first.getY(), last.getY()),
                    Math.min(first.getZ(), last.getZ()));
            BlockPos hi = new BlockPos(
                    Math.max(first.getX(), last.getX()),
                    Math.max(first.getY(), last.getY()),
                    Math.max(first.getZ(), last.getZ()));
            return pos.getX() >= lo.getX() && pos.getX() <= hi.getX()
                    && pos.getY() >= lo.getY() && pos.getY() <= hi.getY()
                    && pos.getZ() >= lo.getZ() && pos.getZ() <= hi.getZ();
        }
    }

    /**
     * Using a paper target on the track clips it to a station near one of the
     * run's ends whose own run includes this piece. Handled on the server.
     */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Other items fall through to the block's normal interaction.
        if (!(stack.getItem() instanceof PaperTargetItem)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        if (level instanceof ServerLevel serverLevel) {
            Direction.Axis axis = state.getValue(AXIS);
            Half half = state.getValue(HALF);

            // Walk both ways along matching pieces to find the two ends of the run.
            BlockPos[] ends = new BlockPos[2];
            // ends[0] ends up as the end on the positive side of the axis, ends[1] as the end on
            // the negative side.
            Direction[] ways = new Direction[] {
                    Direction.fromAxisAndDirection(axis, Direction.AxisDirection.POSITIVE),
                    Direction.fromAxisAndDirection(axis, Direction.AxisDirection.NEGATIVE)
            };
            for (int side = 0; side < 2; side++) {
                BlockPos end = pos;
                // Each direction stops after 160 steps, so a run found from a clicked piece spans
                // at most 321 pieces.
                for (int i = 0; i < 160; i++) {
                    BlockState beyond = level.getBlockState(end.relative(ways[side]));
                    // The run ends at the first block that is not track or differs in axis or
                    // half.
                    if (!(beyond.getBlock() instanceof TargetTrackBlock)
                            || beyond.getValue(AXIS) != axis || beyond.getValue(HALF) != half) break;
                    end = end.relative(ways[side]);
                }
                ends[side] = end;
            }
            // A station that does not serve this run but finds track behind it
            // is remembered to explain the failure: it is facing the wrong way.
            RangeStationBlockEntity elsewhere = null;
            for (BlockPos end : ends) {
                // The box around each end reaches 6 blocks out on X and Z, from 7 below to 1 above
                // the end, so 13×9×13 = 1521 positions per end, and up to 3042 block entity
                // lookups per use.
                for (BlockPos near : BlockPos.betweenClosed(
                        end.offset(-HIGHEST, -AHEAD - 2, -HIGHEST),
                        end.offset(HIGHEST, 1, HIGHEST))) {
                    if (level.getBlockEntity(near) instanceof RangeStationBlockEntity station) {
                        Run run = station.track(level);
                        // The first station whose run covers this piece takes the paper. The use
                        // is consumed whether or not the clip succeeds, and no later station is
                        // tried.
                        if (run != null && run.contains(pos)) {
                            if (station.clip(serverLevel, stack)) {
                                stack.consume(1, player);
                                level.playSound(null, near, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1f, 1f);
                                player.displayClientMessage(Component.translatable(
                                        "message.arsenal_of_weapons.range.clipped", run.length()), true);
                            } else {
                                // The station says why it cannot take the paper
                                player.displayClientMessage(station.whyNoClip(serverLevel), true);
                            }
                            return ItemInteractionResult.CONSUME;
                        }
                        // A later backwards station replaces an earlier one, but only whether any
                        // was found matters for the message.
                        if (from(level, near, station.downrange().getOpposite()) != null) elsewhere = station;
                    }
                }
            }
            // HIGHEST is passed as the message's argument.
            player.displayClientMessage(Component.translatable(elsewhere != null
                    ? "message.arsenal_of_weapons.range.station_backwards"
                    : "message.arsenal_of_weapons.range.no_station", HIGHEST), true);
            return ItemInteractionResult.CONSUME;
        }
        // The client reports success without checking; the server decides what happens.
        return ItemInteractionResult.SUCCESS;
    }

    /**
     * The run through the nearest track piece along {@code way} found ahead of,
     * beside or above {@code near}, or null if there is none.
     */
    @Nullable
    public static Run from(Level level, BlockPos near, Direction way) {
        Direction side = way.getClockWise();
        BlockPos best = null;
        int bestScore = Integer.MAX_VALUE;
        for (int depth = 0; depth <= AHEAD; depth++) {
            for (int offset = -ASIDE; offset <= ASIDE; offset++) {
                for (int height = 0; height <= HIGHEST; height++) {
                    // Skips the station's own block.
                    if (depth == 0 && offset == 0 && height == 0) continue;
                    BlockPos pos = near.relative(way, depth).relative(side, offset).above(height);
                    BlockState state = level.getBlockState(pos);
                    // Pieces of either half match here; the run then follows the half of the piece
                    // chosen.
                    if (!(state.getBlock() instanceof TargetTrackBlock) || state.getValue(AXIS) != way.getAxis()) continue;
                    // Sideways distance counts most, then distance ahead, then height.
                    int score = Math.abs(offset) * 100 + depth * 10 + height;
                    if (score < bestScore) {
                        bestScore = score;
                        best = pos;
                    }
                }
            }
        }
        // First and last of the returned run are ordered along the way the station faces.
        return best == null ? null : through(level, best, way);
    }

    /**
     * The run through {@code piece} along {@code way}, following pieces of the
     * same half. Null if {@code piece} is not track along that axis.
     */
    @Nullable
    public static Run through(Level level, BlockPos piece, Direction way) {
        BlockState clicked = level.getBlockState(piece);
        if (!(clicked.getBlock() instanceof TargetTrackBlock) || clicked.getValue(AXIS) != way.getAxis()) return null;
        Half half = clicked.getValue(HALF);
        BlockPos first = piece;
        BlockPos last = piece;
        // Capped at 160 steps each way, like the walk in useItemOn.
        for (int i = 0; i < 160; i++) {
            BlockState behind = level.getBlockState(first.relative(way.getOpposite()));
            if (!(behind.getBlock() instanceof TargetTrackBlock) || behind.getValue(AXIS) != way.getAxis()
                    || behind.getValue(HALF) != half) break;
            first = first.relative(way.getOpposite());
        }
        for (int i = 0; i < 160; i++) {
            BlockState ahead = level.getBlockState(last.relative(way));
            if (!(ahead.getBlock() instanceof TargetTrackBlock) || ahead.getValue(AXIS) != way.getAxis()
                    || ahead.getValue(HALF) != half) break;
            last = last.relative(way);
        }
        return new Run(first, last, way, half);
    }

}
