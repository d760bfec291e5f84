// A stand-in for Minecraft's net.minecraft.network.syncher.SynchedEntityData, written for this mod's tests; not Minecraft itself.
package net.minecraft.network.syncher;

import io.netty.buffer.Unpooled;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.Entity;

// An entity's synced values, kept by accessor id.
public class SynchedEntityData {
    private static final AtomicInteger NEXT_ID = new AtomicInteger();
    private final Entity owner;
    private final Map<Integer, EntityDataAccessor<?>> keys;
    private final Map<Integer, Object> values;

    private SynchedEntityData(Entity owner, Map<Integer, EntityDataAccessor<?>> keys, Map<Integer, Object> values) {
        this.owner = owner; this.keys = keys; this.values = values;
    }

    /**
     * One counter serves all classes and the class is ignored; Minecraft numbers ids per class
     * hierarchy and rejects ids past 254.
     */
    public static <T> EntityDataAccessor<T> defineId(Class<?> type, EntityDataSerializer<T> serializer) {
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> key) {
        if (!keys.containsKey(key.id())) throw new IllegalArgumentException("unknown data " + key.id() + " for " + owner);
        return (T) values.get(key.id());
    }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        if (Objects.equals(get(key), value)) return;
        values.put(key.id(), value);
        owner.onSyncedDataUpdated(key);
        // A change reaches the client's copy at once here, while Minecraft only marks it dirty for
        // the next data packet.
        if (owner.level() == null || owner.level().isClientSide) return;
        ClientLevel client = Minecraft.getInstance().level;
        Entity copy = client == null ? null : client.getEntity(owner.getId());
        if (copy != null && copy != owner) send(key, copy.getEntityData());
    }

    // Every value, as the server's data packet would carry them to the client's copy.
    public void copyTo(SynchedEntityData other) { for (EntityDataAccessor<?> key : keys.values()) send(key, other); }

    private <T> void send(EntityDataAccessor<T> key, SynchedEntityData other) {
        if (!other.keys.containsKey(key.id())) return;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        key.serializer().codec().encode(buf, get(key));
        other.set(key, key.serializer().codec().decode(buf));
    }

    public static class Builder {
        private final Entity owner;
        private final Map<Integer, EntityDataAccessor<?>> keys = new LinkedHashMap<>();
        private final Map<Integer, Object> values = new LinkedHashMap<>();

        public Builder(Entity owner) { this.owner = owner; }

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (keys.put(key.id(), key) != null) throw new IllegalArgumentException("data " + key.id() + " defined twice");
            values.put(key.id(), value);
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(owner, keys, values); }
    }
}
