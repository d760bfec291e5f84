// A stand-in for Minecraft's net.minecraft.world.entity.LivingEntity, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<Holder<Attribute>, AttributeInstance> attributes = new HashMap<>();
    private final ItemStack[] hands = {ItemStack.EMPTY, ItemStack.EMPTY};
    private ItemAttributeModifiers applied = ItemAttributeModifiers.EMPTY;
    private float health;
    private float lastHurt;
    public int hurtTime, deathTime;
    protected boolean dead;
    private DamageSource lastDamageSource;
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    /**
     * Any attribute is made on first use from its default, where Minecraft gives null for an
     * attribute the entity lacks.
     */
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.computeIfAbsent(attribute, AttributeInstance::new); }
    public double getAttributeValue(Holder<Attribute> attribute) { return getAttribute(attribute).getValue(); }
    public float getSpeed() { return (float) getAttributeValue(Attributes.MOVEMENT_SPEED); }

    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0, Math.min(getMaxHealth(), health)); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return health <= 0; }
    public boolean isAlive() { return !isRemoved() && health > 0; }
    public boolean isPickable() { return !isRemoved(); }
    public DamageSource getLastDamageSource() { return lastDamageSource; }

    /**
     * Damage is taken in full, with no armor, resistance or absorption reduction and no knockback
     * as in Minecraft.
     */
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isRemoved() || isDeadOrDying()) return false;
        float dealt = amount;
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
        } else invulnerableTime = 20;
        lastHurt = amount;
        hurtTime = 10;
        lastDamageSource = source;
        setHealth(health - dealt);
        if (isDeadOrDying()) die(source);
        return true;
    }

    /**
     * Drops no loot, which Minecraft's die does.
     */
    public void die(DamageSource source) { dead = true; }
    protected void tickDeath() { if (++deathTime >= 20 && !level().isClientSide) remove(RemovalReason.KILLED); }
    public void kill() { lastDamageSource = level().damageSources().genericKill(); setHealth(0); die(lastDamageSource); }

    public void tick() {
        super.tick();
        if (!isPassenger()) aiStep();
    }

    public void baseTick() {
        super.baseTick();
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        if (isDeadOrDying()) tickDeath();
        tickEffects();
        updateEquipment();
        if (!useItem.isEmpty() && (!ItemStack.isSameItem(getItemInHand(usedHand), useItem) || --useItemRemaining <= 0)) stopUsingItem();
    }

    /** Plain motion: gravity, drag and block collision. */
    public void aiStep() {
        Vec3 v = getDeltaMovement();
        if (!isNoGravity()) v = v.add(0, -0.08, 0);
        move(v);
        // Drag stays 0.91 whatever the block underfoot, where Minecraft scales it by that block's
        // friction.
        setDeltaMovement(v.x * 0.91, onGround() ? 0 : v.y * 0.98, v.z * 0.91);
    }

    /**
     * Only the main-hand item's modifiers count; Minecraft also applies those of the offhand item
     * and worn armor.
     */
    private void updateEquipment() {
        ItemAttributeModifiers now = getMainHandItem().getOrDefault(DataComponents.ATTRIBUTE_MODIFIERS, ItemAttributeModifiers.EMPTY);
        if (now.equals(applied)) return;
        for (ItemAttributeModifiers.Entry e : applied.modifiers()) getAttribute(e.attribute()).removeModifier(e.modifier().id());
        for (ItemAttributeModifiers.Entry e : now.modifiers())
            if (e.slot() != EquipmentSlotGroup.OFFHAND) getAttribute(e.attribute()).addTransientModifier(e.modifier());
        applied = now;
    }

    // effects
    private void tickEffects() {
        for (MobEffectInstance effect : new ArrayList<>(effects.values())) {
            if (!effect.tick(this)) removeEffect(effect.getEffect());
        }
    }
    public boolean addEffect(MobEffectInstance effect) { return addEffect(effect, null); }
    public boolean addEffect(MobEffectInstance effect, Entity source) {
        MobEffectInstance old = effects.get(effect.getEffect().value());
        if (old == null) { effects.put(effect.getEffect().value(), effect); return true; }
        return old.update(effect);
    }
    public boolean hasEffect(Holder<MobEffect> effect) { return effects.containsKey(effect.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect.value()); }
    public boolean removeEffect(Holder<MobEffect> effect) { return effects.remove(effect.value()) != null; }
    public Collection<MobEffectInstance> getActiveEffects() { return effects.values(); }

    // hands and use
    public ItemStack getItemInHand(InteractionHand hand) { return hands[hand.ordinal()]; }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands[hand.ordinal()] = stack; }
    public ItemStack getMainHandItem() { return getItemInHand(InteractionHand.MAIN_HAND); }
    public ItemStack getOffhandItem() { return getItemInHand(InteractionHand.OFF_HAND); }
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getItem().getUseDuration(stack, this);
    }
    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public void releaseUsingItem() {
        if (!useItem.isEmpty()) useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        stopUsingItem();
    }
    public void stopUsingItem() { useItem = ItemStack.EMPTY; useItemRemaining = 0; }

    /**
     * Only the exact point is tried and effects is ignored; Minecraft first moves the target down
     * onto solid ground.
     */
    public boolean randomTeleport(double x, double y, double z, boolean effects) {
        double oldX = getX(), oldY = getY(), oldZ = getZ();
        setPos(x, y, z);
        if (!blocked(getBoundingBox())) return true;
        setPos(oldX, oldY, oldZ);
        return false;
    }

    protected void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", health); }
    protected void readAdditionalSaveData(CompoundTag tag) { if (tag.contains("Health")) health = tag.getFloat("Health"); }
}
