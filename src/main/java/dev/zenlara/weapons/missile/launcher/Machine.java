package dev.zenlara.weapons.missile.launcher;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;

/**
 * A block entity whose settings are applied from its screen.
 */
public interface Machine {
    int ACT = 1;

    /**
     * Called with the settings tag from the screen; each implementation reads its own keys.
     */
    void apply(ServerPlayer who, CompoundTag data, int action);
}
