// A stand-in for Minecraft's net.minecraft.network.syncher.EntityDataSerializers, written for this mod's tests; not Minecraft itself.
package net.minecraft.network.syncher;

import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

/**
 * Holds six serializers without registering them or giving them ids, while Minecraft's class has
 * many more and registers each one.
 */
public final class EntityDataSerializers {
    private EntityDataSerializers() {}

    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>(ByteBufCodecs.VAR_INT);
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>(ByteBufCodecs.BOOL);
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>(ByteBufCodecs.FLOAT);
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>(StreamCodec.<ByteBuf, Byte>of((b, v) -> b.writeByte(v), ByteBuf::readByte));
    public static final EntityDataSerializer<ItemStack> ITEM_STACK = new EntityDataSerializer<>(ItemStack.STREAM_CODEC);
    public static final EntityDataSerializer<Vector3f> VECTOR3 = new EntityDataSerializer<>(StreamCodec.<ByteBuf, Vector3f>of(
        (b, v) -> { b.writeFloat(v.x); b.writeFloat(v.y); b.writeFloat(v.z); }, b -> new Vector3f(b.readFloat(), b.readFloat(), b.readFloat())));
}
