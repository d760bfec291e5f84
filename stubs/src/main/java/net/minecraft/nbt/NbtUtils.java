// A stand-in for Minecraft's net.minecraft.nbt.NbtUtils, written for this mod's tests; not Minecraft itself.
package net.minecraft.nbt;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class NbtUtils {
    /**
     * Writes a compound with X, Y and Z ints; Minecraft's version writes an int array of three,
     * and its readBlockPos reads only that shape.
     */
    public static CompoundTag writeBlockPos(BlockPos pos) {
        CompoundTag t = new CompoundTag();
        t.putInt("X", pos.getX()); t.putInt("Y", pos.getY()); t.putInt("Z", pos.getZ());
        return t;
    }
    public static Optional<BlockPos> readBlockPos(CompoundTag tag, String key) {
        return tag.map.get(key) instanceof CompoundTag t && t.contains("X") && t.contains("Y") && t.contains("Z")
                ? Optional.of(new BlockPos(t.getInt("X"), t.getInt("Y"), t.getInt("Z"))) : Optional.empty();
    }

    /** The block's id and each property's value by name. */
    public static CompoundTag writeBlockState(BlockState state) {
        CompoundTag t = new CompoundTag(), props = new CompoundTag();
        t.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
        state.getValues().forEach((p, v) -> props.putString(p.getName(), name(p, v)));
        if (!props.isEmpty()) t.put("Properties", props);
        return t;
    }
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        var holder = blocks.get(ResourceKey.create(Registries.BLOCK, ResourceLocation.parse(tag.getString("Name"))));
        if (holder.isEmpty()) return Blocks.AIR.defaultBlockState();
        Block block = holder.get().value();
        BlockState state = block.defaultBlockState();
        CompoundTag props = tag.getCompound("Properties");
        for (String k : props.getAllKeys()) {
            Property<?> p = block.getStateDefinition().getProperty(k);
            if (p != null) state = set(state, p, props.getString(k));
        }
        return state;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) { return p.getName((T) v); }
    private static <T extends Comparable<T>> BlockState set(BlockState s, Property<T> p, String v) { return p.getValue(v).map(x -> s.setValue(p, x)).orElse(s); }
}
