/*
 * Abstract base for shooting-range target blocks, whose state holds a horizontal facing, whether
 * the target is standing (RAISED) and the last redstone signal it saw (POWERED). A rising redstone
 * edge in neighborChanged calls raise, and knockDown drops it again. Each of these rewrites the
 * state first, then tells the TargetBlockEntity (mend, setOff, stop) and plays a sound chosen by
 * kind. Subclasses give the face geometry through frame, which Ranges uses to work out where a
 * shot meets the board.
 */
package dev.zenlara.weapons.range;

import dev.zenlara.weapons.core.ModRegistry;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

public abstract class RangeTargetBlock extends Block implements EntityBlock {
    /** Horizontal direction the target faces. */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    /** Standing up, or knocked down. */
    public static final BooleanProperty RAISED = BooleanProperty.create("raised");
    /**
     * Keeps the last seen signal so neighborChanged can react to changes rather than to every
     * neighbour update.
     */
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    /**
     * Picks the raise and knock-down sounds here, and the zones, toughness and impact sounds in
     * Ranges.
     */
    public final TargetKind kind;

    protected RangeTargetBlock(TargetKind kind, Properties properties) {
        super(properties);
        this.kind = kind;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, RAISED, POWERED);
    }

    /**
     * Where this target's face sits, as offsets from the block's centre measured along its own
     * {@link #FACING} (x to the left, z forward), plus the hinge it folds about.
     */
    public abstract Frame frame(BlockState state);

    /**
     * Ranges places the face from x, y and z only; hingeY, hingeZ and down are not read in this
     * code.
     */
    public record Frame(double x, double y, double z, double hingeY, double hingeZ, float down) {}

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The block has no static model; its block entity renderer draws it, so the board can fold
        // and move.
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new TargetBlockEntity(pos, state);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbour, BlockPos from, boolean moving) {
        // Server only, which also makes the ServerLevel cast below hold.
        if (level.isClientSide) return;
        boolean powered = level.hasNeighborSignal(pos);
        if (powered == state.getValue(POWERED)) return; // only a change in redstone power matters
        // POWERED is stored before raise runs, because raise re-reads the state from the level and
        // must keep the new value when it sets RAISED.
        level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_CLIENTS);

        // Only the off-to-on edge raises; losing power leaves the target as it is.
        if (powered) raise((ServerLevel) level, pos);
    }

    /** Mends the target and, if it is down, stands it back up and sets it moving. */
    public static void raise(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof RangeTargetBlock block)) return;
        // Mending comes before the RAISED check, so powering a target that is already standing
        // still repairs it.
        if (level.getBlockEntity(pos) instanceof TargetBlockEntity target) target.mend();
        if (state.getValue(RAISED)) return;

        level.setBlock(pos, state.setValue(RAISED, true), Block.UPDATE_CLIENTS);
        // The block entity is fetched after setBlock, so setOff acts on the entity that matches
        // the raised state.
        if (level.getBlockEntity(pos) instanceof TargetBlockEntity target) target.setOff(level);

        if (block.kind == TargetKind.STEEL) {
            level.playSound(null, pos, SoundEvents.CHAIN_PLACE, SoundSource.BLOCKS, 0.8F, 1.3F);
        } else {
            level.playSound(null, pos, ModRegistry.sound("target_motor"), SoundSource.BLOCKS, 1.0F, 1.0F);
        }
    }

    /** Knocks a raised target down. Returns whether it was standing. */
    public static boolean knockDown(ServerLevel level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Returns false for a non-target or for a target that is already down, so a caller such as
        // Ranges.strike counts each knock-down once.
        if (!(state.getBlock() instanceof RangeTargetBlock block) || !state.getValue(RAISED)) return false;

        level.setBlock(pos, state.setValue(RAISED, false), Block.UPDATE_CLIENTS);
        if (level.getBlockEntity(pos) instanceof TargetBlockEntity target) target.stop(level);

        if (block.kind == TargetKind.STEEL) {
            level.playSound(null, pos, SoundEvents.CHAIN_BREAK, SoundSource.BLOCKS, 1.0F, 1.4F);
        } else {
            level.playSound(null, pos, SoundEvents.ARMOR_STAND_FALL, SoundSource.BLOCKS, 1.4F, 0.8F);
        }
        return true;
    }

    /**
     * Sneak-using a pop-up target picks its next speed and reports it, with the track it would
     * ride, in the player's action bar.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Plain use, or use on any block that is not a pop-up target, passes through to normal
        // handling.
        if (!player.isShiftKeyDown() || !(this instanceof PopUpTargetBlock)) return InteractionResult.PASS;
        // The client reports success so the hand swings, while the speed change runs only on the
        // server.
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        if (!(level.getBlockEntity(pos) instanceof TargetBlockEntity target)) return InteractionResult.SUCCESS;

        // A speed of 0 means the target stays still, and a track of 0 means no track was found;
        // the message below is chosen in that order.
        int speed = target.nextSpeed(server);
        int track = target.findTrack(server);

        Component said;
        if (speed == 0) said = Component.translatable("message.arsenal_of_weapons.range.still");
        else if (track == 0) said = Component.translatable("message.arsenal_of_weapons.range.no_ride", speedName(speed));
        else said = Component.translatable("message.arsenal_of_weapons.range.ride", speedName(speed), TargetBlockEntity.SPEEDS[speed], track);

        player.displayClientMessage(said, true);
        // CONSUME stops the click from going on to other handling once the speed has changed.
        return InteractionResult.CONSUME;
    }

    private static Component speedName(int speed) {
        // The key ends in the speed number; speed 2, for example, uses
        // "message.arsenal_of_weapons.range.speed.2".
        return Component.translatable("message.arsenal_of_weapons.range.speed." + speed);
    }

    /** Counter-clockwise from facing, looking down. */
    public static Direction left(Direction facing) {
        // For example, NORTH gives WEST; Ranges uses this as the face's x axis.
        return facing.getCounterClockWise();
    }
}
