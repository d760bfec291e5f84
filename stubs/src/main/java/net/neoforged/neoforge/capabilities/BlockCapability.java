// A stand-in for NeoForge's net.neoforged.neoforge.capabilities.BlockCapability, written for this mod's tests; not NeoForge itself.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.level.block.entity.BlockEntity;

/** A kind of service a block may offer; on the stand-in a block entity offers it by implementing its type. */
public final class BlockCapability<T, C> {
    private final Class<T> type;

    BlockCapability(Class<T> type) { this.type = type; }

    /** What Level.getCapability answers for this block entity and side. */
    public T getCapability(BlockEntity blockEntity, C context) { return type.isInstance(blockEntity) ? type.cast(blockEntity) : null; }
}
