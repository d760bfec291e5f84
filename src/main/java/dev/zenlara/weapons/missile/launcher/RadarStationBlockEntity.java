/*
 * Radar block entity that every third tick rebuilds its list of flying missiles inside a
 * horizontal circle around the block, marking as threats those whose predicted impact falls inside
 * the smaller alarm circle. The threat count drives a redstone signal, an alarm sound and, every
 * 20 ticks, a defence pass that alerts EMP towers and asks launchers on the same frequency for one
 * interceptor per unanswered threat. Settings come from the screen through apply and are saved to
 * NBT, while contacts travel to clients only in the update tag, where loadAdditional rebuilds them
 * and the threat count.
 */
package dev.zenlara.weapons.missile.launcher;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.missile.MissileEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Radar station. Tracks flying missiles within a horizontal radius, counts those predicted to land
 * within the alarm radius as threats, and cues launchers and EMP towers on its frequency.
 */
public class RadarStationBlockEntity extends BlockEntity implements Machine {
    /** Largest settable range. */
    public static final int MOST = 500;

    /** A contact as the station sees it: offset from the block, and whether it is a threat. */
    public record Contact(float x, float z, float y, boolean threat) {}

    /** Horizontal sweep radius. */
    public int range = 150;
    /** Predicted impacts within this radius count as threats. */
    public int alarm = 50;
    /** Channel shared with launchers and EMP towers. */
    public int frequency;
    /** Whether the threat count is emitted as a redstone signal. */
    public boolean redstone = true;

    /**
     * Offsets from the block centre, cleared and refilled by each server scan; on the client it is
     * replaced by the synced list.
     */
    public final List<Contact> contacts = new ArrayList<>();
    private int threats;
    /**
     * Whether the last display sync carried contacts, so that one more sync goes out after they
     * clear.
     */
    private boolean shown;

    /** Threats already answered, with the tick they were engaged. */
    private final Map<UUID, Long> engaged = new HashMap<>();

    public RadarStationBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.RADAR_STATION_ENTITY.get(), pos, state);
    }

    public int threats() {
        return threats;
    }

    /**
     * Capped at full strength: 20 threats give 15, and 0 whenever redstone output is off.
     */
    public int signal() {
        return redstone ? Math.min(15, threats) : 0;
    }

    /**
     * Runs only on the server, with scan, sync, alarm and defence each on its own tick multiple;
     * at tick 60 the scan runs before defence, so both see the same sweep.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, RadarStationBlockEntity radar) {
        if (!(level instanceof ServerLevel server)) return;
        long now = level.getGameTime();
        if (now % 3 == 0) radar.scan(server);
        // Resync the display while there are contacts, and once more after they clear.
        if (now % 10 == 0 && (radar.shown || !radar.contacts.isEmpty())) {
            // Once a sync goes out with no contacts, this turns false and stops further syncs
            // until contacts return.
            radar.shown = !radar.contacts.isEmpty();
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
        if (radar.threats > 0) {
            if (now % 40 == 0) level.playSound(null, pos, ModRegistry.sound("radar_alarm"), SoundSource.BLOCKS, 2.5F, 1);
            if (now % 20 == 0) radar.defend(server);
        }
    }

    private void scan(ServerLevel level) {
        Vec3 origin = Vec3.atCenterOf(worldPosition);
        // The old count lets a change update neighbours, and a rise from zero sound the alarm at
        // once instead of waiting for the 40-tick beat.
        int were = threats;
        contacts.clear();
        threats = 0;
        // The box is a square of side 2 × range through the whole build height and beyond; the
        // circle test below trims its corners, so with range 150 a missile at offset (120, 120) is
        // dropped because 28800 > 22500.
        AABB slab = new AABB(origin.x - range, level.getMinBuildHeight() - 64, origin.z - range,
                origin.x + range, level.getMaxBuildHeight() + 512, origin.z + range);
        for (MissileEntity missile : level.getEntitiesOfClass(MissileEntity.class, slab)) {
            if (!missile.flying()) continue;
            Vec3 at = missile.middle();
            if (Mth.square(at.x - origin.x) + Mth.square(at.z - origin.z) > range * range) continue;
            Vec3 down = missile.impact();
            // A missile with no predicted impact is still a contact but never a threat.
            boolean threat = down != null
                    && Mth.square(down.x - origin.x) + Mth.square(down.z - origin.z) <= alarm * alarm;
            if (threat) threats++;
            contacts.add(new Contact((float) (at.x - origin.x), (float) (at.z - origin.z),
                    (float) (at.y - origin.y), threat));
        }
        // Neighbours are updated only when the count changes, which is when the redstone signal
        // can change.
        if (threats != were) {
            if (were == 0) level.playSound(null, worldPosition, ModRegistry.sound("radar_alarm"), SoundSource.BLOCKS, 2.5F, 1);
            level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
            changed();
        }
    }

    /** Flying missiles predicted to land within the alarm radius, nearest first. */
    private List<MissileEntity> threatList(ServerLevel level) {
        // Applies the same tests as scan, but to live entities, so defence acts on current
        // missiles rather than the stored contacts.
        Vec3 origin = Vec3.atCenterOf(worldPosition);
        List<MissileEntity> list = new ArrayList<>();
        AABB slab = new AABB(origin.x - range, level.getMinBuildHeight() - 64, origin.z - range,
                origin.x + range, level.getMaxBuildHeight() + 512, origin.z + range);
        for (MissileEntity missile : level.getEntitiesOfClass(MissileEntity.class, slab)) {
            Vec3 down = missile.impact();
            Vec3 at = missile.middle();
            // Only tracked contacts: the box's corners lie beyond the circular range.
            if (missile.flying() && down != null
                    && Mth.square(at.x - origin.x) + Mth.square(at.z - origin.z) <= range * range
                    && Mth.square(down.x - origin.x) + Mth.square(down.z - origin.z) <= alarm * alarm)
                list.add(missile);
        }
        // Sorted by squared distance in three dimensions, so the nearest threats get first pick of
        // the launchers.
        list.sort((a, b) -> Double.compare(a.distanceToSqr(origin), b.distanceToSqr(origin)));
        return list;
    }

    /**
     * Alerts EMP towers on the frequency and fires one interceptor per threat from the first
     * tuned launcher that can answer.
     */
    private void defend(ServerLevel level) {
        long now = level.getGameTime();
        // Entries older than 200 ticks are dropped: a threat engaged at tick 1000 survives the
        // pass at 1200 (200 is not more than 200) and can be engaged again from the pass at 1220.
        engaged.values().removeIf(when -> now - when > 200);
        List<MissileEntity> coming = threatList(level);
        // Iterates a copy, so the shared tower list may change while towers are alerted.
        for (EmpTowerBlockEntity tower : new ArrayList<>(EmpTowerBlockEntity.LOADED))
            if (tower.getLevel() == level && tower.frequency == frequency) tower.alert(coming);
        var tuned = LauncherSites.of(level).tunedTo(frequency);
        for (MissileEntity threat : coming) {
            // Each threat is engaged only once.
            if (engaged.containsKey(threat.getUUID())) continue;
            for (BlockPos at : tuned) {
                // Sites in unloaded chunks are skipped, never loaded, on every pass.
                if (!level.isLoaded(at)) continue;
                boolean fired = false;
                if (level.getBlockEntity(at) instanceof CruiseLauncherBlockEntity cruise) {
                    fired = cruise.intercept(level, threat);
                } else if (level.getBlockEntity(at) instanceof LauncherScreenBlockEntity screen) {
                    // This path fires only when the adjacent pad holds an anti-ballistic round.
                    fired = Launchers.intercept(level, screen, threat);
                }
                // The first launcher that fires ends the search; if none fires, the threat stays
                // unrecorded and is tried again on the next pass.
                if (fired) {
                    engaged.put(threat.getUUID(), now);
                    break;
                }
            }
        }
    }

    @Override
    public void apply(ServerPlayer who, CompoundTag data, int action) {
        // A missing key reads as 0 and becomes 10; values above 500 become 500.
        range = Mth.clamp(data.getInt("Range"), 10, MOST);
        // The alarm radius cannot exceed the range.
        alarm = Mth.clamp(data.getInt("Alarm"), 0, range);
        // Negative frequencies are stored as 0.
        frequency = Math.max(0, data.getInt("Frequency"));
        redstone = data.getBoolean("Redstone");
        // Neighbours are told because the redstone setting may have changed the signal.
        if (level != null) level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
        changed();
    }

    /**
     * Marks the entity for saving and pushes the new state to clients.
     */
    private void changed() {
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Range", range);
        tag.putInt("Alarm", alarm);
        tag.putInt("Frequency", frequency);
        tag.putBoolean("Redstone", redstone);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys fall back to the field defaults, and redstone output defaults to on.
        range = tag.contains("Range") ? tag.getInt("Range") : 150;
        alarm = tag.contains("Alarm") ? tag.getInt("Alarm") : 50;
        frequency = tag.getInt("Frequency");
        redstone = !tag.contains("Redstone") || tag.getBoolean("Redstone");
        // Contacts only arrive in client sync data.
        if (tag.contains("Contacts")) {
            // The contact list is replaced whole and the threat count recomputed from its flags,
            // so the client's count matches the server's last scan.
            contacts.clear();
            threats = 0;
            for (Tag entry : tag.getList("Contacts", Tag.TAG_COMPOUND)) {
                CompoundTag contact = (CompoundTag) entry;
                Contact c = new Contact(contact.getFloat("X"), contact.getFloat("Z"),
                        contact.getFloat("Y"), contact.getBoolean("Threat"));
                contacts.add(c);
                if (c.threat()) threats++;
            }
        }
    }

    /**
     * Sync data for the client, including the current contacts.
     */
    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Holds the saved settings; the contacts are added only here, never in the saved data.
        CompoundTag tag = saveWithoutMetadata(registries);
        ListTag list = new ListTag();
        for (Contact contact : contacts) {
            CompoundTag c = new CompoundTag();
            c.putFloat("X", contact.x());
            c.putFloat("Z", contact.z());
            c.putFloat("Y", contact.y());
            c.putBoolean("Threat", contact.threat());
            list.add(c);
        }
        tag.put("Contacts", list);
        return tag;
    }

    /**
     * Sends the update tag built above to clients, carrying settings and contacts together.
     */
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
