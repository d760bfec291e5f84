// A stand-in for Minecraft's net.minecraft.nbt.Tag, written for this mod's tests; not Minecraft itself.
package net.minecraft.nbt;

public interface Tag {
    byte TAG_COMPOUND = 10, TAG_LIST = 9;

    byte getId();
    Tag copy();
}
