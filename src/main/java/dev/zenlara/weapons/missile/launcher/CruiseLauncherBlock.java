/*
 * Block side of the cruise launcher, whose missile and powered flag live in
 * CruiseLauncherBlockEntity. The block creates that entity and ticks it on both sides. Holding a
 * missile on an empty launcher loads one copy of it; any other use opens the machine screen on the
 * server through Net.openMachine. Neighbour changes fire once per rising redstone edge, and
 * replacing the block drops the loaded missile and drops the position from LauncherSites.
 */
package dev.zenlara.weapons.missile.launcher;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.missile.MissileItem;
import dev.zenlara.weapons.net.Net;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/// The cruise launcher: a turret that takes one missile, turns toward the target set on its
/// screen and fires it straight there. A rising redstone edge launches too.
public class CruiseLauncherBlock extends Block implements EntityBlock {
    public CruiseLauncherBlock(Properties properties) {
        super(properties);
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new CruiseLauncherBlockEntity(pos, state);
    }

    /**
     * Any other type gets null, so the cast in the lambda is reached only for entities of the
     * launcher's own type.
     */
    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Both sides tick: the client turns its own copy of the turret.
        return type == ModRegistry.CRUISE_LAUNCHER_ENTITY.get()
                ? (lvl, pos, st, entity) -> CruiseLauncherBlockEntity.tick(lvl, pos, st, (CruiseLauncherBlockEntity) entity)
                : null;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) { return RenderShape.ENTITYBLOCK_ANIMATED; }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result) {
        // only a missile goes into an empty launcher; anything else opens the screen as usual
        if (stack.getItem() instanceof MissileItem && level.getBlockEntity(pos) instanceof CruiseLauncherBlockEntity launcher && launcher.missile().isEmpty()) {
            // Only the server loads the missile; sidedSuccess still marks the use as handled on
            // the client, so it does not fall through to opening the screen.
            if (!level.isClientSide) {
                // copyWithCount(1) stores a single missile even when the held stack has several;
                // creative players keep theirs.
                launcher.setMissile(stack.copyWithCount(1));
                if (!player.isCreative()) stack.shrink(1);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide);
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult result) {
        if (level.isClientSide) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer server) Net.openMachine(server, pos);
        return InteractionResult.CONSUME;
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighbour, BlockPos from, boolean moving) {
        // a rising redstone edge launches; a held signal fires once
        if (!(level instanceof ServerLevel server) || !(level.getBlockEntity(pos) instanceof CruiseLauncherBlockEntity launcher)) return;
        boolean now = level.hasNeighborSignal(pos);
        // Example: the signal turns on while powered is false, so launch runs with a null
        // argument; later updates with the signal still on skip it until the signal has dropped
        // and powered is false again.
        if (now && !launcher.powered) launcher.launch(server, null);
        // The flag changes, and the entity is marked changed, only when the signal level actually
        // flips.
        if (now != launcher.powered) {
            launcher.powered = now;
            launcher.setChanged();
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // Only a change to a different block counts; a new state of this same block keeps both the
        // missile and the site entry.
        if (!state.is(newState.getBlock())) {
            if (level instanceof ServerLevel server) LauncherSites.of(server).remove(pos);
            // Done before super.onRemove, which removes the block entity and with it the missile.
            if (level.getBlockEntity(pos) instanceof CruiseLauncherBlockEntity launcher)
                Containers.dropItemStack(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, launcher.missile());
        }
        super.onRemove(state, level, pos, newState, moving);
    }
}
