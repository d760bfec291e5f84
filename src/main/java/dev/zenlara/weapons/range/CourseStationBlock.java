/*
 * Binds a range station block to a CourseStationBlockEntity and drives that entity's tick on the
 * server only.
 */
package dev.zenlara.weapons.range;

import dev.zenlara.weapons.core.ModRegistry;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A range station that runs a {@linkplain CourseStationBlockEntity course}.
 */
public class CourseStationBlock extends RangeStationBlock {
	public CourseStationBlock(BlockBehaviour.Properties properties, Mount mount) {
		super(properties, mount);
	}

	@Nullable
	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new CourseStationBlockEntity(pos, state);
	}

	@Nullable
	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// The ticker is returned only on the server and only for the course station entity type,
		// so the cast to CourseStationBlockEntity holds; clients get null and run no tick.
		return !level.isClientSide && type == ModRegistry.COURSE_STATION_ENTITY.get()
			? (lvl, blockPos, blockState, entity) ->
			CourseStationBlockEntity.tick(lvl, blockPos, blockState, (CourseStationBlockEntity) entity)
			: null;
	}
}
