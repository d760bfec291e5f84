// A stand-in for Minecraft's net.minecraft.world.damagesource.DamageSource, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity causing;

    public DamageSource(Holder<DamageType> type) { this(type, null, null, null); }
    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing) { this(type, direct, causing, null); }
    /**
     * The direct entity and position are dropped here; Minecraft keeps them for getDirectEntity
     * and getSourcePosition.
     */
    public DamageSource(Holder<DamageType> type, Entity direct, Entity causing, Vec3 position) {
        this.type = type; this.causing = causing;
    }
    public DamageType type() { return type.value(); }
    public boolean is(ResourceKey<DamageType> key) { return type.is(key); }
    public Entity getEntity() { return causing; }
    public String getMsgId() { return type().msgId(); }
    public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
