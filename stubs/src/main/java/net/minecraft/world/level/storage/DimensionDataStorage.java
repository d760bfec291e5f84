// A stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's saved data by name; save() keeps the dirty ones as tags, which a later fresh lookup reads back. */
public class DimensionDataStorage {
    private final Map<String, SavedData> live = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();
    private final Supplier<HolderLookup.Provider> registries;

    public DimensionDataStorage(Supplier<HolderLookup.Provider> registries) { this.registries = registries; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T found = get(factory, name);
        if (found == null) { found = factory.constructor().get(); live.put(name, found); }
        return found;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData have = live.get(name);
        if (have == null && saved.containsKey(name)) { have = factory.deserializer().apply(saved.get(name).getCompound("data"), registries.get()); live.put(name, have); }
        return (T) have;
    }

    public void set(String name, SavedData data) { live.put(name, data); }

    /** Writes every dirty entry to its tag; with forget, the live objects are dropped so the next lookup loads them. */
    public void save(boolean forget) {
        live.forEach((name, data) -> {
            if (!data.isDirty() && saved.containsKey(name)) return;
            CompoundTag tag = new CompoundTag();
            tag.put("data", data.save(new CompoundTag(), registries.get()));
            saved.put(name, tag);
            data.setDirty(false);
        });
        if (forget) live.clear();
    }
}
