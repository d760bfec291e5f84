/*
 * Block side of the EMP tower, whose charge and powered flag live in EmpTowerBlockEntity. The
 * block creates that entity and runs its tick on both sides. Using the tower opens the machine
 * screen through Net.openMachine on the server only, and neighbour changes call fire once per
 * rising redstone edge.
 */
package dev.zenlara.weapons.missile.launcher;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.net.Net;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/// The EMP tower. It charges by itself and fires from its screen, on a radar alert, or on a
/// rising redstone edge.
public class EmpTowerBlock extends Block implements EntityBlock {
    public EmpTowerBlock(Properties properties) {
        super(properties);
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EmpTowerBlockEntity(pos, state);
    }

    /**
     * Any other type gets null, so the cast only ever sees entities of the tower's type.
     */
    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Both sides tick: the server charges, the client also spins the coil.
        return type == ModRegistry.EMP_TOWER_ENTITY.get()
                ? (lvl, pos, st, entity) -> EmpTowerBlockEntity.tick(lvl, pos, st, (EmpTowerBlockEntity) entity)
                : null;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult result) {
        // The client returns SUCCESS without acting; the server opens the screen and returns
        // CONSUME.
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer server) Net.openMachine(server, pos);
        return InteractionResult.CONSUME;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbour, BlockPos from, boolean moving) {
        // a rising redstone edge fires; a tower still charging just stays as it is
        if (!(level instanceof ServerLevel server) || !(level.getBlockEntity(pos) instanceof EmpTowerBlockEntity tower)) return;
        boolean now = level.hasNeighborSignal(pos);
        // fire is called on every rising edge, whatever the charge; how an uncharged tower
        // responds is decided inside fire.
        if (now && !tower.powered) tower.fire(server);
        // The flag is updated after the fire check, so that check compares against the level seen
        // at the previous neighbour update.
        if (now != tower.powered) {
            tower.powered = now;
            tower.setChanged();
        }
    }
}
