package dev.zenlara.weapons.range;

import dev.zenlara.weapons.core.ModRegistry;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.phys.Vec3;

/**
 * State of a range target: damage taken, the station it belongs to, and its motion along a track.
 */
public class TargetBlockEntity extends BlockEntity {
    /**
     * Speed settings, blocks per second. The first keeps the target still.
     */
    public static final float[] SPEEDS = {0.0F, 1.5F, 3.0F, 5.0F};

    /**
     * Longest track run, in blocks, that a target follows.
     */
    public static final int LONGEST = 32;

    /**
     * Damage taken so far.
     */
    private float taken;
    /**
     * Station this target belongs to.
     */
    @Nullable
    private BlockPos station;
    /**
     * Speed setting currently running.
     */
    private int speed;
    /**
     * Direction the track runs from the target.
     */
    @Nullable
    private Direction way;
    /**
     * Length of the track run, in blocks.
     */
    private int run;
    /**
     * Position along the run when it was last set in motion or stopped.
     */
    private float phase;
    /**
     * Game time it was last set in motion or stopped.
     */
    private long since;
    /**
     * Whether it is moving along the track right now.
     */
    private boolean moving;
    /**
     * Raised state as last shown on the client.
     */
    public boolean shownRaised = true;
    /**
     * Time the last change of state started.
     */
    public double changedAt = -1000.0;

    public TargetBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.TARGET_ENTITY.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (this.level instanceof ServerLevel server) {
            Ranges.add(server, this.worldPosition);
        }

        // Starts the shown state from the block rather than the field's default, so a target
        // loaded lowered is shown lowered. A block without the property counts as lowered.
        this.shownRaised = this.getBlockState().hasProperty(RangeTargetBlock.RAISED) && this.getBlockState().getValue(RangeTargetBlock.RAISED);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (this.level instanceof ServerLevel server) {
            Ranges.remove(server, this.worldPosition);
        }
    }

    @Nullable
    public BlockPos station() {
        return this.station;
    }

    public void setStation(@Nullable BlockPos station) {
        this.station = station;
        this.setChanged();
    }

    /**
     * Resets the damage taken.
     */
    void mend() {
        this.taken = 0.0F;
        this.setChanged();
    }

    public int speed() {
        return this.speed;
    }

    /**
     * Advances to the next setting (wrapping around). A raised target keeps its current position and continues from
     * there at the new speed.
     */
    public int nextSpeed(ServerLevel level) {
        // The position is read before the speed changes, because place() scales the elapsed time
        // by the current speed. Read afterwards, the whole elapsed time would be rescaled and the
        // target would jump.
        float at = this.place(level.getGameTime());
        // Wraps from the last setting back to 0, the still one.
        this.speed = (this.speed + 1) % SPEEDS.length;
        BlockState state = this.getBlockState();
        // Only a raised target is set in motion.
        if (state.hasProperty(RangeTargetBlock.RAISED) && state.getValue(RangeTargetBlock.RAISED)) {
            this.findTrack(level);
            // Keeps the phase within one out-and-back trip of 2 × run. For example, a run of 4 at
            // position 11.5 gives 3.5. With no track it is 0, which avoids a float modulo by zero.
            this.phase = this.run > 0 ? at % (2.0F * this.run) : 0.0F;
            this.since = level.getGameTime();
            // At speed 0 or with no track the target stays put, so place() returns the phase
            // unchanged.
            this.moving = this.speed > 0 && this.run > 0;
        }

        this.sync();
        return this.speed;
    }

    /**
     * Looks for bottom-half track along the target's axis, first to its left, then to its right, and takes the first
     * run found.
     *
     * @return the length of the run, or 0 if there is none
     */
    public int findTrack(Level level) {
        this.way = null;
        this.run = 0;
        BlockState state = this.getBlockState();
        // Only pop-up targets follow track. Any other target ends with no way and a run of 0.
        if (!state.hasProperty(RangeTargetBlock.FACING) || !(state.getBlock() instanceof PopUpTargetBlock)) {
            return 0;
        }

        Direction left = RangeTargetBlock.left(state.getValue(RangeTargetBlock.FACING));
        for (Direction side : new Direction[]{left, left.getOpposite()}) {
            int length = 0;
            while (length < LONGEST) {
                // Checking starts one block out, so the target's own block never counts as track.
                BlockState there = level.getBlockState(this.worldPosition.relative(side, length + 1));
                // The instanceof test comes first, so AXIS and HALF are only read from a block
                // known to have them.
                if (!(there.getBlock() instanceof TargetTrackBlock) || there.getValue(TargetTrackBlock.AXIS) != side.getAxis() || there.getValue(TargetTrackBlock.HALF) != Half.BOTTOM) {
                    break;
                }

                length++;
            }

            if (length > 0) {
                this.way = side;
                this.run = length;
                return length;
            }
        }

        return 0;
    }

    /**
     * Sets the target moving along its track from where it is.
     */
    void setOff(ServerLevel level) {
        // If the track is now shorter, the modulo below folds the old position into the new trip
        // length.
        float at = this.place(level.getGameTime());
        this.findTrack(level);
        this.phase = this.run > 0 ? at % (2.0F * this.run) : 0.0F;
        this.since = level.getGameTime();
        this.moving = this.speed > 0 && this.run > 0;
        this.sync();
    }

    /**
     * Stops the target where it is.
     */
    void stop(ServerLevel level) {
        // The current position is frozen into the phase before moving is cleared, because place()
        // reads moving.
        this.phase = this.place(level.getGameTime());
        this.since = level.getGameTime();
        this.moving = false;
        this.sync();
    }

    /**
     * Position along the run at the given time.
     */
    private float place(double time) {
        // Speeds are per second and a second has 20 ticks. For example, 3.0 over 40 ticks is 6
        // blocks past the phase. A double time lets the client pass partial ticks, and keeps them
        // in an old world, where a float holds the game time only to whole ticks or coarser.
        return this.moving ? this.phase + SPEEDS[this.speed] / 20.0F * (float) (time - this.since) : this.phase;
    }

    /**
     * How far out of the block the target stands at the given time: a triangle wave over the run, so it goes out and
     * back continuously.
     */
    public Vec3 offset(double time) {
        if (this.way == null || this.run <= 0) {
            return Vec3.ZERO;
        }

        float p = this.place(time) % (2.0F * this.run);
        // Folds the trip into out and back. With a run of 4, p = 5 gives 3 blocks out.
        float along = p <= this.run ? p : 2.0F * this.run - p;
        return Vec3.atLowerCornerOf(this.way.getNormal()).scale(along);
    }

    @Nullable
    public Direction way() {
        return this.way;
    }

    public int run() {
        return this.run;
    }

    private void sync() {
        this.setChanged();
        if (this.level != null) {
            // Old and new state are the same. The call only makes clients receive the update
            // packet.
            this.level.sendBlockUpdated(this.worldPosition, this.getBlockState(), this.getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Wears the target down.
     *
     * @return whether it is now broken
     */
    boolean take(float damage, float health) {
        this.taken += damage;
        this.setChanged();
        // The target counts as broken once the total reaches the health, not only once it exceeds
        // it. Damage keeps adding up after that.
        return this.taken >= health;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putFloat("Taken", this.taken);
        if (this.station != null) {
            tag.put("Station", NbtUtils.writeBlockPos(this.station));
        }

        tag.putInt("Speed", this.speed);
        if (this.way != null) {
            tag.putInt("Way", this.way.get3DDataValue());
        }

        tag.putInt("Run", this.run);
        tag.putFloat("Phase", this.phase);
        tag.putLong("Since", this.since);
        tag.putBoolean("Moving", this.moving);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.taken = tag.getFloat("Taken");
        this.station = NbtUtils.readBlockPos(tag, "Station").orElse(null);
        // floorMod keeps a stored value outside the table usable as an index. For example, -1
        // becomes 3.
        this.speed = Math.floorMod(tag.getInt("Speed"), SPEEDS.length);
        this.way = tag.contains("Way") ? Direction.from3DDataValue(tag.getInt("Way")) : null;
        this.run = tag.getInt("Run");
        this.phase = tag.getFloat("Phase");
        this.since = tag.getLong("Since");
        this.moving = tag.getBoolean("Moving");
    }

    // The client gets everything it needs to simulate the motion; the damage taken stays on the server.
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = this.saveWithoutMetadata(registries);
        tag.remove("Taken");
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
