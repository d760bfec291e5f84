/*
 * Keeps one persistent record per server level of field blocks that have been cut out, so each can
 * be put back after a fixed delay. `open` saves the field's block state, its full block-entity
 * data, its generator's position and identity, and a due time, and then replaces the block with
 * air. `restore` runs every level tick and takes each due hole whose chunks are loaded out of the
 * map. It rebuilds the block only when the same generator is still there and active and the spot
 * is still air. `save` and `load` write the map to a "Holes" list so pending holes survive a
 * reload.
 */
package dev.zenlara.weapons.compat;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The holes we have cut in other mods' shields, and the promise to close them.
 *
 * <p>
 * A breached field block is removed for a short while and put back later, but only if the generator that owned it is still the same
 * one, still active, and the spot is still empty.
 */
public final class ShieldBreaches extends SavedData {

    /**
     * `until` is the game time from which `restore` may act. `identity` is compared with the
     * generator's stored UUID, so a different generator placed at the same position does not get
     * the field back.
     */
    private record Hole(BlockPos pos, BlockState state, CompoundTag blockEntity, BlockPos generator, UUID identity, long until) {}

    /**
     * Keyed by position, so there is at most one hole per block, and `open` refuses to open a
     * second one.
     */
    private final Map<BlockPos, Hole> holes = new HashMap<>();

    public static ShieldBreaches of(ServerLevel level) {
        // Data storage hands back the instance already held for this level under this name, or
        // loads one through `load`, or else builds an empty one, so every caller on a level shares
        // one map.
        return level.getDataStorage().computeIfAbsent(new Factory<>(ShieldBreaches::new, ShieldBreaches::load, null), "arsenal_of_weapons_shield_breaches");
    }

    public boolean contains(BlockPos pos) {
        return this.holes.containsKey(pos);
    }

    /**
     * Open a hole in a field, and remember enough to put exactly the same field back, its block entity data included.
     */
    public void open(ServerLevel level, BlockPos pos) {
        var field = level.getBlockEntity(pos);
        var generator = Shields.projector(level, pos);
        // The generator is looked up before the block is removed, because `Shields.projector`
        // reads the field's block state and block entity, and both are gone once the spot is air.
        if (field == null || generator == null || this.holes.containsKey(pos)) return;

        // The block-entity tag is taken before `setBlock`, while the block entity still exists.
        // For example, at game time 1000 with `BREACH_TICKS` 20, `until` is 1020.
        var hole = new Hole(pos, level.getBlockState(pos), field.saveWithFullMetadata(level.registryAccess()), generator.getBlockPos(),
                Shields.identity(generator), level.getGameTime() + Shields.BREACH_TICKS);
        this.holes.put(pos, hole);
        this.setDirty();
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    public void restore(ServerLevel level) {
        Iterator<Hole> iterator = this.holes.values().iterator();
        while (iterator.hasNext()) {
            var hole = iterator.next();
            // A hole that is not yet due, or whose own chunk or generator chunk is not loaded, is
            // kept and tried again on a later tick.
            if (level.getGameTime() < hole.until() || !level.hasChunkAt(hole.pos()) || !level.hasChunkAt(hole.generator())) continue;
            var owner = level.getBlockEntity(hole.generator());
            // From here on the entry is dropped whatever the checks below decide, so a hole that
            // fails them is never restored and never retried.
            iterator.remove();
            this.setDirty();
            if (owner == null || !Shields.isProjector(owner) || !Shields.identity(owner).equals(hole.identity())
                    || !Shields.active(owner)
                    || !level.getBlockState(hole.pos()).isAir()) continue;

            level.setBlock(hole.pos(), hole.state(), Block.UPDATE_ALL);
            var field = level.getBlockEntity(hole.pos());
            // If the restored state carries no block entity, the block stays placed without the
            // saved data.
            if (field == null) continue;
            field.loadWithComponents(hole.blockEntity(), level.registryAccess());
            field.setChanged();
            // The old and new states are the same here, so this update only pushes the reloaded
            // block-entity data out to clients.
            level.sendBlockUpdated(hole.pos(), hole.state(), hole.state(), Block.UPDATE_ALL);
        }
    }

    /**
     * Reads back exactly the keys that `save` writes, one compound per hole.
     */
    private static ShieldBreaches load(CompoundTag tag, HolderLookup.Provider lookup) {
        var breaches = new ShieldBreaches();
        for (var element : tag.getList("Holes", Tag.TAG_COMPOUND)) {
            var compound = (CompoundTag) element;
            var pos = BlockPos.of(compound.getLong("Pos"));
            var state = NbtUtils.readBlockState(lookup.lookupOrThrow(Registries.BLOCK), compound.getCompound("State"));
            breaches.holes.put(pos, new Hole(pos, state, compound.getCompound("BlockEntity"), BlockPos.of(compound.getLong("Generator")),
                    compound.getUUID("Identity"), compound.getLong("Until")));
        }
        return breaches;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider lookup) {
        var holes = new ListTag();
        for (var hole : this.holes.values()) {
            var compound = new CompoundTag();
            compound.putLong("Pos", hole.pos().asLong());
            compound.put("State", NbtUtils.writeBlockState(hole.state()));
            // Written as a copy, so the saved tree does not share the tag object that the hole
            // keeps.
            compound.put("BlockEntity", hole.blockEntity().copy());
            compound.putLong("Generator", hole.generator().asLong());
            compound.putUUID("Identity", hole.identity());
            compound.putLong("Until", hole.until());
            holes.add(compound);
        }
        tag.put("Holes", holes);
        return tag;
    }
}
