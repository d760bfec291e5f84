package dev.zenlara.weapons.bench;

import dev.zenlara.weapons.core.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Block entity of the gun bench; it holds no inventory of its own. */
public class GunBenchBlockEntity extends BlockEntity {

    /**
     * Holds no items, so a gun left in the fitting menu is handed back when the menu closes.
     */
    public GunBenchBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.GUN_BENCH_ENTITY.get(), pos, state);
    }
}
