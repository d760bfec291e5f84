// A stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

/** Makes sources of the vanilla damage types, adding a type to the registry the first time it is asked for. */
public class DamageSources {
    private final Registry<DamageType> types;

    public DamageSources(RegistryAccess registries) { types = registries.registryOrThrow(Registries.DAMAGE_TYPE); }

    private Holder<DamageType> type(ResourceKey<DamageType> key) {
        synchronized (types) {
            // A key missing from the registry is added with exhaustion 0.1; Minecraft throws
            // instead.
            return types.get(key).<Holder<DamageType>>map(h -> h)
                    .orElseGet(() -> types.add(key.location(), new DamageType(key.location().getPath(), 0.1F)));
        }
    }
    public DamageSource source(ResourceKey<DamageType> key, Entity direct, Entity causing) { return new DamageSource(type(key), direct, causing); }

    public DamageSource onFire() { return source(DamageTypes.ON_FIRE, null, null); }
    public DamageSource magic() { return source(DamageTypes.MAGIC, null, null); }
    public DamageSource indirectMagic(Entity direct, Entity causing) { return source(DamageTypes.INDIRECT_MAGIC, direct, causing); }
    public DamageSource fellOutOfWorld() { return source(DamageTypes.FELL_OUT_OF_WORLD, null, null); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL, null, null); }
    /**
     * Causing entity is null here; Minecraft passes the falling block as both direct and causing
     * entity.
     */
    public DamageSource fallingBlock(Entity block) { return source(DamageTypes.FALLING_BLOCK, block, null); }
    public DamageSource arrow(Entity arrow, Entity owner) { return source(DamageTypes.ARROW, arrow, owner); }
    public DamageSource sonicBoom(Entity causing) { return source(DamageTypes.SONIC_BOOM, causing, causing); }
    public DamageSource playerAttack(net.minecraft.world.entity.player.Player attacker) { return source(DamageTypes.PLAYER_ATTACK, attacker, attacker); }
    public DamageSource explosion(Entity direct, Entity causing) {
        return source(causing != null && direct != null ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, direct, causing);
    }
}
