// A stand-in for Minecraft's net.minecraft.nbt.CompoundTag, written for this mod's tests; not Minecraft itself.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/** Named values: boxed numbers, strings, long/int arrays, and nested tags. */
public class CompoundTag implements Tag {
    final Map<String, Object> map = new LinkedHashMap<>();

    @Override public byte getId() { return TAG_COMPOUND; }
    public Set<String> getAllKeys() { return map.keySet(); }
    public boolean contains(String k) { return map.containsKey(k); }
    public Object rawValue(String k) { return map.get(k); } // for the stand-in's TagBytes, behind FriendlyByteBuf.writeNbt
    public boolean isEmpty() { return map.isEmpty(); }
    public void remove(String k) { map.remove(k); }

    public Tag put(String k, Tag t) { map.put(k, t); return t; }
    public void putByte(String k, byte v) { map.put(k, v); }
    public void putBoolean(String k, boolean v) { putByte(k, (byte) (v ? 1 : 0)); }
    public void putInt(String k, int v) { map.put(k, v); }
    public void putLong(String k, long v) { map.put(k, v); }
    public void putFloat(String k, float v) { map.put(k, v); }
    public void putDouble(String k, double v) { map.put(k, v); }
    public void putString(String k, String v) { map.put(k, Objects.requireNonNull(v)); }
    public void putLongArray(String k, long[] v) { map.put(k, v); }
    /**
     * UUIDs are kept as two longs here; Minecraft stores them as an int array of four, and its
     * hasUUID checks for that shape.
     */
    public void putUUID(String k, UUID id) { putLongArray(k, new long[] {id.getMostSignificantBits(), id.getLeastSignificantBits()}); }

    private Number num(String k) { return map.get(k) instanceof Number n ? n : 0; }
    public byte getByte(String k) { return num(k).byteValue(); }
    public boolean getBoolean(String k) { return getByte(k) != 0; }
    public int getInt(String k) { return num(k).intValue(); }
    public long getLong(String k) { return num(k).longValue(); }
    public float getFloat(String k) { return num(k).floatValue(); }
    public double getDouble(String k) { return num(k).doubleValue(); }
    public String getString(String k) { return map.get(k) instanceof String s ? s : ""; }
    public long[] getLongArray(String k) { return map.get(k) instanceof long[] a ? a : new long[0]; }
    public boolean hasUUID(String k) { return map.get(k) instanceof long[] a && a.length == 2; }
    public UUID getUUID(String k) { long[] a = getLongArray(k); return new UUID(a[0], a[1]); }
    public CompoundTag getCompound(String k) { return map.get(k) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getList(String k, int type) {
        return map.get(k) instanceof ListTag l && (l.isEmpty() || l.getElementType() == type) ? l : new ListTag();
    }

    @Override public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        map.forEach((k, v) -> c.map.put(k, v instanceof Tag t ? t.copy() : v instanceof long[] a ? a.clone() : v));
        return c;
    }
    @Override public boolean equals(Object o) {
        if (!(o instanceof CompoundTag c) || !c.map.keySet().equals(map.keySet())) return false;
        for (var e : map.entrySet()) if (!Objects.deepEquals(e.getValue(), c.map.get(e.getKey()))) return false;
        return true;
    }
    /**
     * Only the keys feed the hash here; Minecraft hashes the whole map.
     */
    @Override public int hashCode() { return map.keySet().hashCode(); }
    /**
     * Values print plainly, with no quotes or type suffixes; Minecraft writes SNBT, such as 1b or
     * a quoted string.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder("{");
        map.forEach((k, v) -> b.append(b.length() > 1 ? "," : "").append(k).append(':')
                .append(v instanceof long[] a ? java.util.Arrays.toString(a) : v));
        return b.append('}').toString();
    }
}
