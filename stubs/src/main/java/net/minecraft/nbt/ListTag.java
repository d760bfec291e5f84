// A stand-in for Minecraft's net.minecraft.nbt.ListTag, written for this mod's tests; not Minecraft itself.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags (the mod keeps compounds in them). */
public class ListTag extends AbstractList<Tag> implements Tag {
    final List<Tag> list = new ArrayList<>();

    @Override public byte getId() { return TAG_LIST; }
    public byte getElementType() { return list.isEmpty() ? 0 : list.get(0).getId(); }
    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public Tag set(int i, Tag t) { return list.set(i, t); }
    @Override public void add(int i, Tag t) { list.add(i, t); }
    @Override public Tag remove(int i) { return list.remove(i); }
    @Override public ListTag copy() { ListTag c = new ListTag(); for (Tag t : list) c.add(t.copy()); return c; }
}
