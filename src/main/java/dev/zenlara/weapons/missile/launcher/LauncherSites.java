package dev.zenlara.weapons.missile.launcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/// Per-level saved record of the launcher screens and the frequency each is tuned to.
public final class LauncherSites extends SavedData {
    /// launcher pos → its tuned frequency
    private final Map<BlockPos, Integer> sites = new HashMap<>();

    public static LauncherSites of(ServerLevel level) {
        // Loads from the level's data storage, or creates empty data, under this key. It is shared
        // per level.
        return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(LauncherSites::new, LauncherSites::load, null), "arsenal_of_weapons_launchers");
    }

    /// Record (or retune) a site; only marks the data dirty on an actual change.
    void put(BlockPos pos, int frequency) {
        // Stored as an immutable copy, so a mutable position passed in cannot change the key
        // later.
        Integer was = sites.put(pos.immutable(), frequency);
        // was is unboxed here, so values are compared, not Integer identities.
        if (was == null || was != frequency) setDirty();
    }

    void remove(BlockPos pos) {
        if (sites.remove(pos) != null) setDirty();
    }

    /// Every launcher tuned to `frequency`.
    List<BlockPos> tunedTo(int frequency) {
        List<BlockPos> out = new ArrayList<>();
        // tuned is unboxed against the int, so this compares values.
        sites.forEach((pos, tuned) -> { if (tuned == frequency) out.add(pos); });
        return out;
    }

    private static LauncherSites load(CompoundTag tag, HolderLookup.Provider lookup) {
        LauncherSites data = new LauncherSites();
        // A list saved with any other tag type reads as empty.
        for (Tag entry : tag.getList("Sites", Tag.TAG_COMPOUND)) {
            CompoundTag site = (CompoundTag) entry;
            // Positions are packed with asLong and restored with BlockPos.of.
            data.sites.put(BlockPos.of(site.getLong("Pos")), site.getInt("Frequency"));
        }
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        ListTag list = new ListTag();
        sites.forEach((pos, frequency) -> {
            CompoundTag site = new CompoundTag();
            site.putLong("Pos", pos.asLong());
            site.putInt("Frequency", frequency);
            list.add(site);
        });
        tag.put("Sites", list);
        return tag;
    }
}
