// A stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.level.saveddata.SavedData;

/** A level's saved data by name, kept in memory; nothing is written to disk here, so none is read back. */
public class DimensionDataStorage {
    private final Map<String, SavedData> live = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) live.computeIfAbsent(name, n -> factory.constructor().get());
    }
}
