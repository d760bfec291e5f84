/*
 * A steel target that adds an attach-face property, so the plate can be mounted on a floor, a wall
 * or a ceiling. Placement reads the clicked face to pick the mount and facing. Frame and outline
 * are chosen per mount, and only the floor base collides.
 */
package dev.zenlara.weapons.range;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A steel plate target that mounts on a floor, a wall or a ceiling. */
public class SteelPlateBlock extends RangeTargetBlock {
    /** Where the plate is mounted: floor, wall or ceiling. */
    public static final EnumProperty<AttachFace> FACE = BlockStateProperties.ATTACH_FACE;

    /** Plate frame for each mount. */
    private static final Frame FLOOR = new Frame(0, 0.325, 0.03, 0.08, 0.03, -90f);
    /**
     * z is negative because on a wall FACING is the clicked face, which points out from the wall,
     * so the plate sits back toward its support.
     */
    private static final Frame WALL = new Frame(0, 0.495, -0.15, 0.8, -0.15, 90f);
    private static final Frame CEILING = new Frame(0, 0.405, 0, 0.72, 0, 90f);

    /** The outline of the mount, per attach face. */
    private static final VoxelShape ON_FLOOR = Block.box(3, 0, 3, 13, 2, 13);  // 10/16 square, 2/16 thick
    /**
     * A 4×4 hanger that runs from y 11 to the top of the block.
     */
    private static final VoxelShape UNDER_CEILING = Block.box(6, 11, 6, 10, 16, 10);
    private static final Map<Direction, VoxelShape> ON_WALL = new EnumMap<>(Direction.class);
    static {
        // Filled for all four horizontal directions, so the lookup in getShape finds a shape for
        // any wall state.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            // An arm reaching out from the supporting wall: 4 wide, 2 tall at y 12-14, 6 deep.
            ON_WALL.put(direction, switch (direction) {
                // A south-facing plate hangs from a wall on its north side, so the arm spans z
                // 0–6.
                case SOUTH -> Block.box(6, 12, 0, 10, 14, 6);
                case NORTH -> Block.box(6, 12, 10, 10, 14, 16);
                case EAST -> Block.box(0, 12, 6, 6, 14, 10);
                // This covers WEST: the wall is to the east, so the arm spans x 10–16.
                default -> Block.box(10, 12, 6, 16, 14, 10);
            });
        }
    }

    public SteelPlateBlock(Properties properties) {
        super(TargetKind.STEEL, properties);
        registerDefaultState(stateDefinition.any()
                .setValue(FACING, Direction.NORTH)
                .setValue(FACE, AttachFace.FLOOR)
                .setValue(RAISED, Boolean.TRUE)
                .setValue(POWERED, Boolean.FALSE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction clicked = context.getClickedFace();
        // POWERED starts at the current signal, so a plate placed beside live redstone is raised
        // only on a later rising edge and not on the next neighbour update.
        BlockState state = defaultBlockState().setValue(POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
        if (clicked == Direction.UP) {
            // Floor and ceiling plates face back toward the player who placed them.
            return state.setValue(FACE, AttachFace.FLOOR).setValue(FACING, context.getHorizontalDirection().getOpposite());
        }
        if (clicked == Direction.DOWN) {
            return state.setValue(FACE, AttachFace.CEILING).setValue(FACING, context.getHorizontalDirection().getOpposite());
        }
        // On a wall the plate faces the way the clicked face points, away from its support.
        return state.setValue(FACE, AttachFace.WALL).setValue(FACING, clicked);
    }

    @Override
    public Frame frame(BlockState state) {
        return switch (state.getValue(FACE)) {
            case WALL -> WALL;
            case CEILING -> CEILING;
            default -> FLOOR;
        };
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(FACE)) {
            case WALL -> ON_WALL.get(state.getValue(FACING));
            case CEILING -> UNDER_CEILING;
            default -> ON_FLOOR;
        };
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Wall and ceiling mounts keep their outline for aiming and breaking but let entities pass
        // through.
        return state.getValue(FACE) == AttachFace.FLOOR ? ON_FLOOR : Shapes.empty(); // only the floor base collides
    }
}
