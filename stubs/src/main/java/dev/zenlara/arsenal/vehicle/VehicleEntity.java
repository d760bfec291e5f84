// A stand-in for Arsenal of Vehicles' dev.zenlara.arsenal.vehicle.VehicleEntity, written for this mod's tests; not Arsenal of Vehicles itself.
package dev.zenlara.arsenal.vehicle;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A vehicle: the first passenger drives, the next ones man its stations, any further ones only ride. */
public class VehicleEntity extends Entity {
    /** How far from a line a vehicle still feels the wake of what passed along it. */
    public static final double WAKE = 2.0;
    /** The registered vehicle type, set when the mod registers it. */
    public static EntityType<VehicleEntity> TYPE;
    public int stations = 2;
    /** Game time of the last wake that reached this vehicle, -1 for none. */
    public long wokenAt = -1;

    public VehicleEntity(EntityType<?> type, Level level) { super(type, level); }

    /** The station a passenger mans, numbered from 1; 0 for the driver, a rider, or someone not aboard. */
    public int station(Entity who) {
        int seat = getPassengers().indexOf(who);
        return seat > 0 && seat <= stations ? seat : 0;
    }

    /** Something went from one point to another: every vehicle near that line feels its wake. */
    public static void wakeAlong(Level level, Vec3 from, Vec3 to) {
        Vec3 line = to.subtract(from);
        for (VehicleEntity vehicle : level.getEntitiesOfClass(VehicleEntity.class, new AABB(from, to).inflate(WAKE))) {
            // The nearest point of the line to the vehicle's centre.
            Vec3 centre = vehicle.getBoundingBox().getCenter();
            double along = line.lengthSqr() == 0 ? 0 : Math.max(0, Math.min(1, centre.subtract(from).dot(line) / line.lengthSqr()));
            if (from.add(line.scale(along)).distanceTo(centre) <= WAKE + vehicle.getBbWidth() / 2) vehicle.wokenAt = level.getGameTime();
        }
    }

    @Nullable
    @Override
    public LivingEntity getControllingPassenger() { return !getPassengers().isEmpty() && getPassengers().get(0) instanceof LivingEntity driver ? driver : null; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { wokenAt = tag.getLong("WokenAt"); }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { tag.putLong("WokenAt", wokenAt); }
}
