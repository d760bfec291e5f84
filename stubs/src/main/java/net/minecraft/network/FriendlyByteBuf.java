// A stand-in for Minecraft's net.minecraft.network.FriendlyByteBuf, written for this mod's tests; not Minecraft itself.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.phys.Vec3;

// A netty buffer with the game's own write/read helpers.
public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) { super(source); }

    // Seven bits a byte, low bits first; the top bit says more follows.
    public static void putVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) { buf.writeByte((value & 0x7F) | 0x80); value >>>= 7; }
        buf.writeByte(value);
    }

    public static int takeVarInt(ByteBuf buf) {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift > 28) throw new IllegalArgumentException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    }

    public FriendlyByteBuf writeVarInt(int value) { putVarInt(this, value); return this; }
    public int readVarInt() { return takeVarInt(this); }

    public FriendlyByteBuf writeUtf(String s) { ByteBufCodecs.STRING_UTF8.encode(this, s); return this; }
    public String readUtf() { return ByteBufCodecs.STRING_UTF8.decode(this); }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) { writeLong(pos.asLong()); return this; }
    public BlockPos readBlockPos() { return BlockPos.of(readLong()); }

    public FriendlyByteBuf writeVec3(Vec3 v) { writeDouble(v.x); writeDouble(v.y); writeDouble(v.z); return this; }
    public Vec3 readVec3() { return new Vec3(readDouble(), readDouble(), readDouble()); }

    public FriendlyByteBuf writeEnum(Enum<?> value) { return writeVarInt(value.ordinal()); }
    public <T extends Enum<T>> T readEnum(Class<T> type) { return type.getEnumConstants()[readVarInt()]; }

    // A null tag travels as the single byte 0.
    public FriendlyByteBuf writeNbt(CompoundTag tag) { TagBytes.write(this, tag); return this; }
    public CompoundTag readNbt() { return TagBytes.read(this); }
}
