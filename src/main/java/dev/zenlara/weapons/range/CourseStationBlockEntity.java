package dev.zenlara.weapons.range;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.missile.launcher.Machine;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The controller of a course.
 *
 * <p>Targets sit either on the start line, raised when the run starts, or in
 * <b>sections</b>, each opened by a <b>timing gate</b>. When the shooter
 * crosses a section's gate, its targets rise; with an exposure set, whatever
 * still stands when it runs out counts as a miss.</p>
 *
 * <p>One section may be marked to finish the run, and one to start the
 * clock.</p>
 */
public class CourseStationBlockEntity extends RangeStationBlockEntity implements Machine {
	public static final int MOST_SECTIONS = 16;
	/** Most seconds of exposure a section may have. */
	public static final int LONGEST = 60;

	/**
	 * One section: a gate, and the targets it opens.
	 */
	public static final class Section {
		/** The post the runner crosses to open this section. */
		public BlockPos gate;
		public final List<BlockPos> targets = new ArrayList<>();
		/** Seconds a raised target stays up; 0 = no limit. */
		public int exposure;
		/** Crossing this gate finishes the run. */
		public boolean finish;
		/** Crossing this gate starts the clock. */
		public boolean clock;
		/** Game time the section opened; -1 until its gate is crossed. */
		long tripped = -1;
		/** The exposure ran out and its standing targets were counted as misses. */
		boolean over;

		Section(BlockPos gate) {
			this.gate = gate.immutable();
		}
	}

	/** The course's sections, in order. */
	public final List<Section> sections = new ArrayList<>();

	/** Misses counted during the current run. */
	private int misses;
	private int lastMisses;
	/** Sections reached, as last synced to the client. */
	private int reached;

	public CourseStationBlockEntity(BlockPos pos, BlockState state) {
		super(ModRegistry.COURSE_STATION_ENTITY.get(), pos, state);
	}

	@Override
	protected List<BlockPos> everyTarget() {
		// Finish-section targets are left out because they are never raised. Counting them would
		// keep the run from ever ending by targets.
		List<BlockPos> all = new ArrayList<>(targets);
		for (Section section : sections)
			if (!section.finish) {
				all.addAll(section.targets);
			}
		return all;
	}

	/** Every linked target of the course, finish sections included. */
	@Override
	protected List<BlockPos> allLinked() {
		List<BlockPos> all = new ArrayList<>(targets);
		for (Section section : sections)
			all.addAll(section.targets);
		return all;
	}

	@Override
	protected boolean ready() {
		// A course with only a finish gate and no targets can still run.
		return !everyTarget().isEmpty() || finishSection() >= 0;
	}

	@Override
	public boolean paperOnly(Level level) {
		return false;
	}

	/** The section whose gate finishes the run, or -1. */
	public int finishSection() {
		for (int k = 0; k < sections.size(); k++)
			if (sections.get(k).finish)
				return k;
		return -1;
	}

	/** The section whose gate starts the clock, or -1. */
	public int clockSection() {
		for (int k = 0; k < sections.size(); k++)
			if (sections.get(k).clock)
				return k;
		return -1;
	}

	@Override
	protected boolean clockWaits() {
		return clockSection() >= 0;
	}

	public int sectionOf(BlockPos gate) {
		for (int k = 0; k < sections.size(); k++)
			if (sections.get(k).gate.equals(gate))
				return k;
		return -1;
	}

	/**
	 * Adds a gate as a new section, unless it already has one.
	 * @return its index, or -1 if the course is full
	 */
	public int addSection(BlockPos gate) {
		int at = sectionOf(gate);
		if (at >= 0) {
			return at;
		}
		if (sections.size() >= MOST_SECTIONS) {
			return -1;
		}
		sections.add(new Section(gate));
		sync();
		return sections.size() - 1;
	}

	/**
	 * Links a target to a section (or, with a null gate, to the start line),
	 * or unlinks it if it is already there.
	 *
	 * @return whether the target is linked afterwards
	 */
	public boolean toggleTarget(ServerLevel level, BlockPos pos, TargetBlockEntity target, @Nullable BlockPos gate) {
		List<BlockPos> into = targets;
		if (gate != null) {
			int at = sectionOf(gate);
			if (at < 0) {
				return false;
			}
			into = sections.get(at).targets;
		}
		// Membership is checked in the destination list before the target is removed from every
		// list. So a target is in at most one list, and one linked elsewhere moves instead of
		// being unlinked.
		boolean was = into.contains(pos);
		targets.remove(pos);
		for (Section section : sections)
			section.targets.remove(pos);
		if (was) {
			target.setStation(null);
			// An unlinked target is dropped mid-run so it is not left standing. One still standing
			// leaves the total, and the run ends when it was the last.
			if (running) {
				if (RangeTargetBlock.knockDown(level, pos) && !noShoot(level, pos)) {
					total--;
				}
				if (allDown(level)) {
					finish(level);
				}
			}
			sync();
			return false;
		}
		// The cap counts finish targets too. It is checked after the removal, so moving a target
		// between lists always fits.
		if (allLinked().size() >= MOST_TARGETS) {
			sync();
			return false;
		}
		BlockPos before = target.station();
		// The other station is only told to drop the target when it is loaded.
		if (before != null && !before.equals(worldPosition) && level.isLoaded(before)
			&& level.getBlockEntity(before) instanceof RangeStationBlockEntity other) {
			other.drop(pos);
		}
		into.add(pos.immutable());
		target.setStation(worldPosition);
		sync();
		return true;
	}

	@Override
	protected void drop(BlockPos pos) {
		boolean changed = targets.remove(pos);
		for (Section section : sections)
			changed |= section.targets.remove(pos);
		if (changed) {
			sync();
		}
	}

	/** The number of targets on the start line. */
	public int startArea() {
		return targets.size();
	}

	public int misses() {
		return running ? misses : lastMisses;
	}

	public int reached() {
		// The client has no trip times, so it uses the count synced from saveAdditional.
		if (level != null && level.isClientSide) {
			return reached;
		}
		int k = 0;
		for (Section section : sections)
			if (section.tripped >= 0) {
				k++;
			}
		return k;
	}

	@Override
	protected void raiseAtStart(ServerLevel level) {
		misses = 0;
		for (Section section : sections) {
			section.tripped = -1;
			section.over = false;
		}
		for (BlockPos pos : targets) {
			if (level.isLoaded(pos)) {
				RangeTargetBlock.raise(level, pos);
			}
		}
	}

	/**
	 * With a finish gate the run only ends there; otherwise every gate must be
	 * crossed and every target down.
	 */
	@Override
	protected boolean allDown(ServerLevel level) {
		for (Section section : sections) {
			// A finish section, or any gate not yet crossed, blocks the ending here. With a finish
			// gate, the run ends only in tick.
			if (!section.finish && section.tripped >= 0) {
				continue;
			}
			return false;
		}
		return !standing(level, everyTarget());
	}

	@Override
	protected int missed(ServerLevel level) {
		for (BlockPos pos : targets)
			misses += miss(level, pos);
		for (Section section : sections) {
			if (section.finish) {
				continue;
			}
			for (BlockPos pos : section.targets) {
				if (section.tripped < 0) { // never raised: a miss unless it is a no-shoot
					// An unloaded target counts as a miss, since its kind cannot be read.
					misses += level.isLoaded(pos) && noShoot(level, pos) ? 0 : 1;
				} else {
					misses += miss(level, pos);
				}
			}
		}
		lastMisses = misses;
		return misses;
	}

	/** Knocks down a raised target; 1 if that counts as a miss. */
	private static int miss(ServerLevel level, BlockPos pos) {
		if (!level.isLoaded(pos)) {
			return 0;
		}
		BlockState state = level.getBlockState(pos);
		if (!(state.getBlock() instanceof RangeTargetBlock block) || !state.getValue(RangeTargetBlock.RAISED)) {
			return 0;
		}
		RangeTargetBlock.knockDown(level, pos);
		// A no-shoot left standing is knocked down but is not a miss.
		return block.kind.noShoot ? 0 : 1;
	}

	/** Opens sections as the shooter crosses their gates and closes expired exposures. */
	public static void tick(Level level, BlockPos pos, BlockState state, CourseStationBlockEntity course) {
		if (!(level instanceof ServerLevel server) || !course.running) {
			return;
		}
		long now = level.getGameTime();
		// The runner is looked up by name. When offline or in another level, no gate trips, but
		// exposures still run out.
		Player runner = server.getServer().getPlayerList().getPlayerByName(course.shooter);
		for (Section section : course.sections) {
			if (section.tripped < 0) {
				if (runner == null || runner.level() != level || !crosses(server, section.gate, runner)) {
					continue;
				}
				section.tripped = now;
				level.playSound(null, section.gate, SoundEvents.NOTE_BLOCK_PLING.value(), SoundSource.BLOCKS,
					1.2F, 1.6F);
				if (section.clock) {
					course.startClock(server);
				}
				// Finish is handled before the section's targets rise, so finish targets never go
				// up. Returning ends the tick.
				if (section.finish) {
					course.finish(server);
					return;
				}
				for (BlockPos target : section.targets) {
					if (server.isLoaded(target)) {
						RangeTargetBlock.raise(server, target);
					}
				}
				if (course.allDown(server)) {
					course.finish(server);
					return;
				}
				course.sync();
			} else if (!section.over && section.exposure > 0
				&& now >= section.tripped + section.exposure * 20L) {
				section.over = true;
				for (BlockPos target : section.targets) {
					course.misses += miss(server, target);
				}
				if (course.allDown(server)) {
					course.finish(server);
					return;
				}
				course.sync();
			}
		}
	}

	/** Whether any beam of the gate at {@code gate} touches the runner's body. */
	private static boolean crosses(ServerLevel level, BlockPos gate, Player runner) {
		BlockPos other = CourseGateBlock.partner(level, gate);
		if (other == null) {
			return false;
		}
		AABB body = runner.getBoundingBox();
		for (double up : CourseGateBlock.BEAMS) {
			Vec3 a = new Vec3(gate.getX() + 0.5, gate.getY() + up, gate.getZ() + 0.5);
			Vec3 b = new Vec3(other.getX() + 0.5, other.getY() + up, other.getZ() + 0.5);
			// The contains check also catches a body that already encloses the beam's end at this
			// post.
			if (body.contains(a) || body.clip(a, b).isPresent()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void apply(ServerPlayer player, CompoundTag settings, int action) {
		int at = settings.getInt("Section");
		// Settings cannot change during a run, and a bad index is ignored.
		if (at < 0 || at >= sections.size() || running) {
			return;
		}
		Section section = sections.get(at);
		switch (settings.getString("Op")) {
			case "timed" -> section.exposure = Mth.clamp(settings.getInt("Value"), 0, LONGEST);
			case "finish" -> {
				boolean was = section.finish;
				// Finish and clock are each held by at most one section, and never both by the
				// same one. Toggling an already set flag clears it.
				for (Section other : sections) {
					other.finish = false;
				}
				section.finish = !was;
				if (section.finish) {
					section.clock = false;
				}
			}
			case "clock" -> {
				boolean was = section.clock;
				for (Section other : sections) {
					other.clock = false;
				}
				section.clock = !was;
				if (section.clock) {
					section.finish = false;
				}
			}
			case "up" -> {
				if (at > 0) {
					// Moves the section one place earlier. The first section stays put but still
					// syncs.
					sections.add(at - 1, sections.remove(at));
				}
			}
			case "remove" -> {
				sections.remove(at);
				if (level instanceof ServerLevel server) {
					// This uses the section captured before removal. Only loaded targets that
					// still point at this station are unlinked.
					for (BlockPos pos : section.targets) { // unlink targets still pointing here
						if (server.isLoaded(pos)
							&& server.getBlockEntity(pos) instanceof TargetBlockEntity target
							&& worldPosition.equals(target.station())) {
							target.setStation(null);
						}
					}
				}
			}
			default -> {
				// Unknown ops return before sync.
				return;
			}
		}
		sync();
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		ListTag list = new ListTag();
		for (Section section : sections) {
			CompoundTag one = new CompoundTag();
			one.put("Gate", NbtUtils.writeBlockPos(section.gate));
			one.putLongArray("Targets",
				section.targets.stream().mapToLong(BlockPos::asLong).toArray());
			one.putInt("Exposure", section.exposure);
			one.putBoolean("Finish", section.finish);
			one.putBoolean("Clock", section.clock);
			one.putLong("Tripped", section.tripped);
			one.putBoolean("Over", section.over);
			list.add(one);
		}
		tag.put("Sections", list);
		tag.putInt("Misses", misses);
		tag.putInt("LastMisses", lastMisses);
		// The count is computed on the server and saved so the client can read it.
		tag.putInt("Reached", reached());
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		sections.clear();
		for (Tag entry : tag.getList("Sections", Tag.TAG_COMPOUND)) {
			CompoundTag one = (CompoundTag) entry;
			BlockPos gate = NbtUtils.readBlockPos(one, "Gate").orElse(null);
			// A section without a readable gate is dropped.
			if (gate == null) {
				continue;
			}
			Section section = new Section(gate);
			for (long at : one.getLongArray("Targets"))
				section.targets.add(BlockPos.of(at));
			section.exposure = one.getInt("Exposure");
			section.finish = one.getBoolean("Finish");
			section.clock = one.getBoolean("Clock");
			// A missing entry means not tripped. Defaulting to 0 would mark the section as opened
			// at game time 0.
			section.tripped = one.contains("Tripped") ? one.getLong("Tripped") : -1;
			section.over = one.getBoolean("Over");
			sections.add(section);
		}
		misses = tag.getInt("Misses");
		lastMisses = tag.getInt("LastMisses");
		reached = tag.getInt("Reached");
	}
}
