package dev.zenlara.weapons.gun;

import dev.zenlara.weapons.ArsenalOfWeapons;
import dev.zenlara.weapons.core.ModRegistry;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The item for one {@link Gun} kind: it tracks its ammunition and loaded
 * round, refuses the vanilla attacks and use it inherits, and describes
 * itself in its tooltip.
 */
public class GunItem extends Item {

    /** The kind of gun this item carries. */
    public final Gun gun;

    public GunItem(Gun gun) {
        super(properties(gun));
        this.gun = gun;
    }

    private static Properties properties(Gun gun) {
        // Guns never stack, so every stack carries its own ammo and round components.
        Properties properties = new Properties().stacksTo(1);
        // A weight of zero or less adds no modifier. Otherwise speed is multiplied by 1 - weight
        // while the gun is in the main hand, so a weight of 0.1 leaves 90%.
        if (gun.weight() > 0) {
            properties.attributes(ItemAttributeModifiers.builder()
                    .add(Attributes.MOVEMENT_SPEED, new AttributeModifier(
                            ArsenalOfWeapons.id("weight"), -gun.weight(),
                            AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
                            EquipmentSlotGroup.MAINHAND)
                    .build());
        }
        return properties;
    }

    /** The ammunition left in this gun, shown on the item bar. */
    public static int ammo(ItemStack stack) {
        // A stack with no ammo component reads as empty.
        return stack.getOrDefault(ModRegistry.AMMO.get(), 0);
    }

    public static void setAmmo(ItemStack stack, int rounds) {
        stack.set(ModRegistry.AMMO.get(), rounds);
    }

    /** The ammunition load this gun is feeding. */
    public static Round round(ItemStack stack) {
        // A stack with no round component feeds the standard load.
        return stack.getOrDefault(ModRegistry.ROUND.get(), Round.STANDARD);
    }

    public static void setRound(ItemStack stack, Round round) {
        stack.set(ModRegistry.ROUND.get(), round);
    }

    /** A freshly-filled gun of this kind. */
    public static ItemStack loaded(Gun gun) {
        ItemStack stack = new ItemStack(ModRegistry.GUNS.get(gun).get());
        // The magazine size comes from the new stack's stats, so it starts full.
        setAmmo(stack, Stats.of(stack).magazine);
        return stack;
    }

    /**
     * Reapplies a gun's movement slowdown from its current stats, so a change
     * in weight is felt at once.
     */
    public static void weigh(ItemStack stack) {
        Stats stats = Stats.of(stack);
        // Stacks without stats keep whatever modifiers they already have.
        if (stats == null) return;
        // The builder starts empty, so a weight that drops to zero removes the old slowdown
        // instead of keeping it.
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        if (stats.weight > 0) {
            builder.add(Attributes.MOVEMENT_SPEED, new AttributeModifier(
                    ArsenalOfWeapons.id("weight"), -stats.weight,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL),
                    EquipmentSlotGroup.MAINHAND);
        }
        stack.set(DataComponents.ATTRIBUTE_MODIFIERS, builder.build());
    }

    @Override
    public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) {
        // Holding a gun never breaks blocks.
        return false;
    }

    @Override
    public boolean onLeftClickEntity(ItemStack stack, Player player, Entity entity) {
        // Returning true cancels the vanilla melee hit.
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Right-click never starts a vanilla use action.
        return InteractionResultHolder.fail(player.getItemInHand(hand));
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack,
            boolean slotChanged) {
        // Changes to ammo or round on the same gun in the same slot don't replay the equip
        // animation.
        return slotChanged || oldStack.getItem() != newStack.getItem();
    }

    /** The bar shows ammunition and is always drawn. */
    @Override
    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The width runs from 0 to 13 pixels; 7 of 30 rounds gives round(3.03) = 3.
        return Math.round(13f * ammo(stack) / Stats.of(stack).magazine);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // Red at a quarter of the magazine or less, gold otherwise.
        return ammo(stack) * 4 <= Stats.of(stack).magazine ? 0xD8432B : 0xE8C24A;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
            List<Component> lines, TooltipFlag flag) {
        // Ammo reads in the colour of the round it is loaded with (grey for
        // standard), and names the round.
        Round round = round(stack);
        // The round's colour is ARGB; the mask drops the alpha because text takes RGB.
        lines.add(Component.translatable("tooltip.arsenal_of_weapons.ammo",
                ammo(stack), Stats.of(stack).magazine, gun.ammo.item(round).getDescription())
                .withStyle(style -> style.withColor(round == Round.STANDARD
                        ? 0xAAAAAA : round.colour & 0xFFFFFF)));
        // The pellet count is only shown when a shot fires more than one.
        Component damage = gun.pellets > 1
                ? Component.translatable("tooltip.arsenal_of_weapons.damage_pellets",
                        trim(gun.damage), gun.pellets)
                : Component.translatable("tooltip.arsenal_of_weapons.damage", trim(gun.damage));
        lines.add(damage.copy().withStyle(ChatFormatting.DARK_GREEN));
        lines.add(Component.translatable(gun.auto
                        ? "tooltip.arsenal_of_weapons.automatic"
                        : "tooltip.arsenal_of_weapons.single")
                .withStyle(ChatFormatting.DARK_GRAY));
        // What is fitted, by name.
        for (Attachment attachment : Fitted.of(stack).list()) {
            lines.add(Component.literal(" + ")
                    .append(attachment.item().getDescription())
                    .withStyle(ChatFormatting.BLUE));
        }
        // The fitting key hint only appears for guns with at least one mount.
        if (!gun.fit().mounts().isEmpty()) {
            lines.add(Component.translatable("tooltip.arsenal_of_weapons.fit_key",
                    Component.keybind("key.arsenal_of_weapons.fit"))
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
    }

    /** An integral damage reads clean ("12"); a fractional one keeps its decimals. */
    private static String trim(float value) {
        // 12.0 prints as "12", and 12.5 prints as "12.5".
        return value == Math.rint(value) ? Integer.toString((int) value) : Float.toString(value);
    }

}
