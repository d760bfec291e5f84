/*
 * Keeps one missile stack on the launcher pad. It is saved under the key Missile, and clients
 * receive the full saved tag both when the chunk loads, through getUpdateTag, and after each
 * change, through getUpdatePacket.
 */
package dev.zenlara.weapons.missile.launcher;

import dev.zenlara.weapons.core.ModRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/// Block entity of the launcher's pad part: it holds the one missile waiting to be launched.
public class LauncherPadBlockEntity extends BlockEntity {
    private ItemStack missile = ItemStack.EMPTY;

    public LauncherPadBlockEntity(BlockPos pos, BlockState state) {
        super(ModRegistry.LAUNCHER_PAD.get(), pos, state);
    }

    public ItemStack missile() {
        return missile;
    }

    /**
     * Stores the passed stack itself, not a copy, so later changes to that stack show up on the
     * pad.
     */
    public void setMissile(ItemStack stack) {
        missile = stack;
        // setChanged marks the pad for saving; the block update that follows, sent only once the
        // entity is in a level, pushes the new stack to clients.
        setChanged();
        // Clients redraw the missile on the pad from the update tag.
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // saveOptional also writes an empty pad, so tags written here always carry the key.
        tag.put("Missile", missile.saveOptional(registries));
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A save without the key loads an empty pad.
        missile = tag.contains("Missile") ? ItemStack.parseOptional(registries, tag.getCompound("Missile")) : ItemStack.EMPTY;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Sends the same fields saveAdditional writes, without the id and position metadata.
        return saveWithoutMetadata(registries);
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
