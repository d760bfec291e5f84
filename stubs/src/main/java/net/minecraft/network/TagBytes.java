// Part of the stand-in for Minecraft's network code, written for this mod's tests; not Minecraft itself.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.codec.ByteBufCodecs;

// Writes a CompoundTag to a buffer as kind bytes, names and values, and reads it back.
final class TagBytes {
    /**
     * Kind numbers match NBT tag ids, but short, byte-array and int-array tags have none here, so
     * kind() rejects them, while Minecraft sends them.
     */
    private static final int END = 0, BYTE = 1, INT = 3, LONG = 4, FLOAT = 5, DOUBLE = 6, STRING = 8, LIST = 9, COMPOUND = 10, LONGS = 12;

    private TagBytes() {}

    static void write(ByteBuf buf, CompoundTag tag) {
        if (tag == null) { buf.writeByte(END); return; }
        value(buf, tag);
    }

    static CompoundTag read(ByteBuf buf) {
        int kind = buf.readByte();
        return kind == END ? null : (CompoundTag) value(buf, kind);
    }

    private static int kind(Object v) {
        if (v instanceof Byte) return BYTE;
        if (v instanceof Integer) return INT;
        if (v instanceof Long) return LONG;
        if (v instanceof Float) return FLOAT;
        if (v instanceof Double) return DOUBLE;
        if (v instanceof String) return STRING;
        if (v instanceof ListTag) return LIST;
        if (v instanceof CompoundTag) return COMPOUND;
        if (v instanceof long[]) return LONGS;
        throw new IllegalArgumentException("cannot send tag value " + v);
    }

    private static void value(ByteBuf buf, Object v) {
        int kind = kind(v);
        buf.writeByte(kind);
        switch (kind) {
            case BYTE -> buf.writeByte((Byte) v);
            case INT -> buf.writeInt((Integer) v);
            case LONG -> buf.writeLong((Long) v);
            case FLOAT -> buf.writeFloat((Float) v);
            case DOUBLE -> buf.writeDouble((Double) v);
            case STRING -> string(buf, (String) v);
            case LONGS -> { long[] a = (long[]) v; buf.writeInt(a.length); for (long l : a) buf.writeLong(l); }
            // Each list element carries its own kind byte, unlike NBT, where a list names one
            // element type before its count.
            case LIST -> { ListTag l = (ListTag) v; buf.writeInt(l.size()); for (Tag t : l) value(buf, t); }
            default -> {
                CompoundTag c = (CompoundTag) v;
                // A compound starts with its entry count here, whereas NBT ends one with an end
                // byte.
                buf.writeInt(c.getAllKeys().size());
                for (String k : c.getAllKeys()) { string(buf, k); value(buf, c.rawValue(k)); }
            }
        }
    }

    private static Object value(ByteBuf buf, int kind) {
        switch (kind) {
            case BYTE: return buf.readByte();
            case INT: return buf.readInt();
            case LONG: return buf.readLong();
            case FLOAT: return buf.readFloat();
            case DOUBLE: return buf.readDouble();
            case STRING: return string(buf);
            case LONGS: { long[] a = new long[buf.readInt()]; for (int i = 0; i < a.length; i++) a[i] = buf.readLong(); return a; }
            case LIST: { ListTag l = new ListTag(); for (int n = buf.readInt(); n > 0; n--) l.add((Tag) value(buf, buf.readByte())); return l; }
            case COMPOUND: {
                CompoundTag c = new CompoundTag();
                for (int n = buf.readInt(); n > 0; n--) put(c, string(buf), value(buf, buf.readByte()));
                return c;
            }
            default: throw new IllegalArgumentException("bad tag kind " + kind);
        }
    }

    private static void put(CompoundTag c, String k, Object v) {
        if (v instanceof Byte b) c.putByte(k, b);
        else if (v instanceof Integer i) c.putInt(k, i);
        else if (v instanceof Long l) c.putLong(k, l);
        else if (v instanceof Float f) c.putFloat(k, f);
        else if (v instanceof Double d) c.putDouble(k, d);
        else if (v instanceof String s) c.putString(k, s);
        else if (v instanceof long[] a) c.putLongArray(k, a);
        else c.put(k, (Tag) v);
    }

    private static void string(ByteBuf buf, String s) { ByteBufCodecs.STRING_UTF8.encode(buf, s); }
    private static String string(ByteBuf buf) { return ByteBufCodecs.STRING_UTF8.decode(buf); }
}
