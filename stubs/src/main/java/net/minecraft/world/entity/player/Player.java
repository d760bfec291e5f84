// A stand-in for Minecraft's net.minecraft.world.entity.player.Player, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = createItemCooldowns();
    public final InventoryMenu inventoryMenu = new InventoryMenu(inventory);
    public AbstractContainerMenu containerMenu = inventoryMenu;
    protected int containerCounter;
    private float exhaustion;
    /** The messages shown to this player, newest last (the stand-in's chat and action bar). */
    public final List<Component> messages = new ArrayList<>();

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        uuid = profile.getId();
    }

    public GameProfile getGameProfile() { return profile; }
    public Component getName() { return Component.literal(profile.getName()); }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public ItemCooldowns getCooldowns() { return cooldowns; }
    protected ItemCooldowns createItemCooldowns() { return new ItemCooldowns(); }
    /**
     * Only crouching changes the eye height in this stub, while Minecraft takes it from the
     * current pose, so swimming or sleeping give other heights there.
     */
    public float getEyeHeight() { return isCrouching() ? 1.27F : 1.62F; }
    /**
     * Creative and spectator are read from the abilities in this stub, while Minecraft's client
     * and server players answer both from their game mode.
     */
    public boolean isCreative() { return abilities.instabuild; }
    public boolean isSpectator() { return !abilities.mayBuild && abilities.invulnerable && abilities.flying; }
    public boolean hasInfiniteMaterials() { return abilities.instabuild; }
    public boolean mayUseItemAt(BlockPos pos, Direction side, ItemStack stack) { return abilities.mayBuild; }
    public boolean isPickable() { return !isSpectator(); }
    /** A hit of the attack key on an entity: unless the held item takes the hit itself, the target is hurt by this player for 1. */
    public void attack(net.minecraft.world.entity.Entity target) {
        ItemStack held = getMainHandItem();
        if (!held.isEmpty() && held.getItem().onLeftClickEntity(held, this, target)) return;
        // The hit is always 1 here, while Minecraft scales it by the attack damage attribute and
        // the attack cooldown and adds crits and knockback.
        target.hurt(level().damageSources().playerAttack(this), 1);
    }
    /**
     * Invulnerable abilities block every source in this stub, while Minecraft still lets through
     * damage that bypasses invulnerability.
     */
    public boolean hurt(DamageSource source, float amount) { return !abilities.invulnerable && super.hurt(source, amount); }
    /** A dead player stays in the level (there is no respawn screen here). */
    protected void tickDeath() { deathTime++; }
    public void causeFoodExhaustion(float amount) { if (!abilities.invulnerable) exhaustion += amount; }

    public ItemStack getItemInHand(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) inventory.setItem(inventory.selected, stack); else inventory.offhand.set(0, stack);
    }

    public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }

    public ItemEntity drop(ItemStack stack, boolean randomly) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setDeltaMovement(getLookAngle().scale(randomly ? 0.5 : 0.3));
        if (!level().isClientSide) level().addFreshEntity(item);
        return item;
    }

    public HitResult pick(double distance, float partial, boolean fluids) {
        Vec3 eye = getEyePosition(partial);
        return level().clip(new ClipContext(eye, eye.add(getViewVector(partial).scale(distance)),
                ClipContext.Block.OUTLINE, fluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }

    /** Opens the provider's menu on this side; the server player also tells the client. */
    public OptionalInt openMenu(MenuProvider provider) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, inventory, this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        return OptionalInt.of(menu.containerId);
    }
    public void closeContainer() { doCloseContainer(); }
    public void doCloseContainer() {
        if (containerMenu != inventoryMenu) containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    public void tick() {
        super.tick();
        cooldowns.tick();
        if (!level().isClientSide && containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
    }

    public void aiStep() {
        if (abilities.flying) setDeltaMovement(getDeltaMovement().scale(0.6));
        else super.aiStep();
    }
}
