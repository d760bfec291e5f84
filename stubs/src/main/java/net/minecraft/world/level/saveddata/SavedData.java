// A stand-in for Minecraft's net.minecraft.world.level.saveddata.SavedData, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.saveddata;

import java.util.function.BiFunction;
import java.util.function.Supplier;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    public abstract CompoundTag save(CompoundTag tag, HolderLookup.Provider registries);
    /** Nothing is written to disk here, so there is no later save for the mark to ask for. */
    public void setDirty() {}

    /** How to make a fresh one and how to read a saved one; only the first is used here, as nothing is saved, and the data-fixer type is unused. */
    public record Factory<T extends SavedData>(Supplier<T> constructor, BiFunction<CompoundTag, HolderLookup.Provider, T> deserializer, Object type) {}
}
