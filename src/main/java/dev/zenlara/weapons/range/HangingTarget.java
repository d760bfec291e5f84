/*
 * A wall-hung paper target entity that carries its paper item as synced entity data, so server and
 * clients agree on the face it shows. The face from that item sets the width and height of a thin
 * bounding box, which is re-measured whenever the synced paper changes. Positions snap rather than
 * interpolate. The facing travels in the spawn packet's data field. Loading restores the paper
 * before the facing, so the box that setDirection builds uses the right face.
 */
package dev.zenlara.weapons.range;

import dev.zenlara.weapons.core.ModRegistry;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerEntity;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A paper target hung on a wall. The paper stack is synced entity data; its
 * face sets the size of the hitbox.
 */
public class HangingTarget extends HangingEntity {
	private static final EntityDataAccessor<ItemStack> PAPER =
		SynchedEntityData.defineId(HangingTarget.class, EntityDataSerializers.ITEM_STACK);

	public HangingTarget(EntityType<? extends HangingTarget> type, Level level) {
		super(type, level);
	}

	public HangingTarget(Level level, BlockPos pos, Direction facing, ItemStack paper) {
		super(ModRegistry.HANGING_TARGET.get(), level, pos);
		entityData.set(PAPER, paper);
		setDirection(facing);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(PAPER, ItemStack.EMPTY);
	}

	public ItemStack paper() {
		return entityData.get(PAPER);
	}

	public PaperFace face() {
		return paper().getItem() instanceof PaperTargetItem item ? item.face : PaperFace.SILHOUETTE;
	}

	// a thin sheet against the wall, sized by the paper's face
	@Override
	protected AABB calculateBoundingBox(BlockPos pos, Direction facing) {
		PaperFace face = face();
		// The block centre is pushed 0.46875 back toward the wall, so a 0.0625-thick sheet spans
		// 0.4375 to 0.5 behind the centre and lies flush on the wall face.
		Vec3 middle = Vec3.atCenterOf(pos).relative(facing, -0.46875);
		double thin = 0.0625;
		// The thin size goes on the facing's axis: facing north (Z axis) gives the face width
		// along X, the face height on Y, and 0.0625 along Z.
		return AABB.ofSize(middle,
			facing.getAxis() == Direction.Axis.X ? thin : face.width,
			face.height,
			facing.getAxis() == Direction.Axis.Z ? thin : face.width);
	}

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
		super.onSyncedDataUpdated(key);
		if (PAPER.equals(key)) {
			// the face decides the box size, so re-measure when the paper changes
			recalculateBoundingBox();
		}
	}

	@Override
	public void dropItem(@Nullable Entity breaker) {
		// With entity drops off, neither the break sound nor a drop happens.
		if (!level().getGameRules().getBoolean(GameRules.RULE_DOENTITYDROPS))
			return;
		playSound(SoundEvents.PAINTING_BREAK, 1, 1.2F);
		// Players with infinite materials hear the sound but get no paper back.
		if (breaker instanceof Player player && player.hasInfiniteMaterials())
			return;
		spawnAtLocation(paper().copy());
	}

	@Override
	public void playPlacementSound() {
		playSound(SoundEvents.PAINTING_PLACE, 1, 1.2F);
	}

	// position updates snap in place instead of interpolating
	@Override
	public void moveTo(double x, double y, double z, float yaw, float pitch) {
		setPos(x, y, z);
	}

	@Override
	public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
		setPos(x, y, z);
	}

	@Override
	public Vec3 trackingPosition() {
		// Tracking uses the block's lower corner, not the entity's exact position.
		return Vec3.atLowerCornerOf(pos);
	}

	@Override
	public Packet<ClientGamePacketListener> getAddEntityPacket(ServerEntity entity) {
		// The facing's 3D data value rides in the packet's data field, and recreateFromPacket
		// decodes it with from3DDataValue.
		return new ClientboundAddEntityPacket(this, direction.get3DDataValue(), getPos());
	}

	@Override
	public void recreateFromPacket(ClientboundAddEntityPacket packet) {
		super.recreateFromPacket(packet);
		setDirection(Direction.from3DDataValue(packet.getData()));
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		// Stored as a 2D value, which covers only horizontal facings, and read back with
		// from2DDataValue.
		tag.putByte("facing", (byte) direction.get2DDataValue());
		if (!paper().isEmpty())
			tag.put("Paper", paper().save(registryAccess()));
		super.addAdditionalSaveData(tag);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		// A missing Paper tag yields an empty compound; when parsing gives nothing the paper
		// becomes an empty stack, and face() then falls back to the silhouette.
		entityData.set(PAPER, ItemStack
			.parse(registryAccess(), tag.getCompound("Paper")).orElse(ItemStack.EMPTY));
		direction = Direction.from2DDataValue(tag.getByte("facing"));
		super.readAdditionalSaveData(tag);
		// Runs after super has read the block position, so the box is rebuilt from the loaded
		// position, facing and paper.
		setDirection(direction);
	}

	@Override
	public ItemStack getPickResult() {
		// An empty target picks the silhouette paper item; otherwise one copy of the hung paper.
		return paper().isEmpty()
			? new ItemStack(ModRegistry.PAPER_TARGETS.get(PaperFace.SILHOUETTE).get())
			: paper().copyWithCount(1);
	}
}
