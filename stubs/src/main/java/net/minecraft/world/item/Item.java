// A stand-in for Minecraft's net.minecraft.world.item.Item, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class Item implements ItemLike {
    static { Items.bootstrap(); }
    final int maxStackSize;
    final Map<DataComponentType<?>, Object> components;

    public Item(Properties properties) {
        maxStackSize = properties.maxStackSize;
        components = properties.components;
    }

    public Item asItem() { return this; }
    public int getMaxStackSize() { return maxStackSize; }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(this);
        if (id == null) return "item.unregistered";
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }
    public Component getName(ItemStack stack) { return getDescription(); }
    public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) { return InteractionResultHolder.pass(player.getItemInHand(hand)); }
    public InteractionResult useOn(UseOnContext context) { return InteractionResult.PASS; }
    public void releaseUsing(ItemStack stack, Level level, LivingEntity holder, int left) {}
    public int getUseDuration(ItemStack stack, LivingEntity holder) { return 0; }
    public UseAnim getUseAnimation(ItemStack stack) { return UseAnim.NONE; }
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {}
    /**
     * The bar is never shown here, while Minecraft shows it on damaged stacks, with width and
     * color from the remaining durability rather than a fixed 13 and white.
     */
    public boolean isBarVisible(ItemStack stack) { return false; }
    public int getBarWidth(ItemStack stack) { return 13; }
    public int getBarColor(ItemStack stack) { return 0xFFFFFF; }
    public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) { return true; }
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) { return false; }
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) { return slotChanged || !ItemStack.matches(oldStack, newStack); }

    public interface TooltipContext {
        TooltipContext EMPTY = () -> RegistryAccess.ALL;

        HolderLookup.Provider registries();
    }

    public static class Properties {
        int maxStackSize = 64;
        final Map<DataComponentType<?>, Object> components = new HashMap<>();

        public Properties stacksTo(int size) { maxStackSize = size; return this; }
        /**
         * Rarity and fire resistance are dropped here, while Minecraft records each as a component
         * of the item.
         */
        public Properties rarity(Rarity rarity) { return this; }
        public Properties fireResistant() { return this; }
        public Properties attributes(ItemAttributeModifiers attributes) { components.put(DataComponents.ATTRIBUTE_MODIFIERS, attributes); return this; }
    }
}
