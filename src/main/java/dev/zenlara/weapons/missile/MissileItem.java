/*
 * Describes a missile item that stacks to one and carries a fixed warhead, which is the only
 * source for its two gray tooltip lines.
 */
package dev.zenlara.weapons.missile;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A missile as an item. Holds no data of its own: the warhead is fixed per item.
 */
public class MissileItem extends Item {
    public final Warhead warhead;

    public MissileItem(Warhead warhead) {
        super(new Properties().stacksTo(1));
        this.warhead = warhead;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> lines, TooltipFlag flag) {
        // The translation key ends in the warhead's id, so each warhead needs its own entry.
        lines.add(Component.translatable("tooltip.arsenal_of_weapons.missile." + warhead.id)
                .withStyle(ChatFormatting.GRAY));
        // The tier is passed twice: raw, then capped at 3, so tier 5 supplies 5 and 3.
        lines.add(Component.translatable("tooltip.arsenal_of_weapons.missile_tier", warhead.tier, Math.min(warhead.tier, 3))
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
