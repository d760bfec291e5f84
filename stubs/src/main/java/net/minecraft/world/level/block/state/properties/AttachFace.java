// A stand-in for Minecraft's net.minecraft.world.level.block.state.properties.AttachFace, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

public enum AttachFace {
    FLOOR, WALL, CEILING;

    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
