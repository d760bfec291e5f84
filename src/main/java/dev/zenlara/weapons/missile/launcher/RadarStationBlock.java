/*
 * Connects this block to RadarStationBlockEntity. The block creates the entity, passes the
 * server-side ticker to the entity's static tick method, opens the machine screen on use, and
 * reports the entity's signal() as its redstone output. The block keeps no state of its own: every
 * value it gives comes from the entity stored at its position, looked up through the level each
 * time.
 */
package dev.zenlara.weapons.missile.launcher;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.net.Net;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/// The radar station. It watches for missiles and gives out its threat count as a redstone
/// signal on every side.
public class RadarStationBlock extends Block implements EntityBlock {
    public RadarStationBlock(Properties properties) {
        super(properties);
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed block gets its own entity, and the ticker and getSignal below find it again
        // through the level at this position.
        return new RadarStationBlockEntity(pos, state);
    }

    /**
     * The type check keeps the cast inside the lambda sound, because a ticker is handed out only
     * for the radar's registered entity type. Returning null for any other type, or on the client,
     * means nothing ticks.
     */
    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server sweeps; clients learn the contacts from the update tag.
        return !level.isClientSide && type == ModRegistry.RADAR_STATION_ENTITY.get()
                ? (lvl, pos, st, entity) -> RadarStationBlockEntity.tick(lvl, pos, st, (RadarStationBlockEntity) entity)
                : null;
    }

    /**
     * ENTITYBLOCK_ANIMATED leaves the block's look to a block entity renderer instead of a baked
     * block model.
     */
    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult result) {
        // The client answers SUCCESS at once, so the hand swings, while the screen request itself
        // is sent only from the server.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        // Only a ServerPlayer can be sent the open request; any other Player on the server still
        // consumes the use, but no screen opens.
        if (player instanceof ServerPlayer server) Net.openMachine(server, pos);
        return InteractionResult.CONSUME;
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        // Without this the level would not ask getSignal for the power this block gives its
        // neighbours.
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The direction is ignored, so every side reads the same strength. When no radar entity is
        // present at the position, for example while the block is being replaced, the output falls
        // to 0.
        return level.getBlockEntity(pos) instanceof RadarStationBlockEntity radar ? radar.signal() : 0;
    }
}
