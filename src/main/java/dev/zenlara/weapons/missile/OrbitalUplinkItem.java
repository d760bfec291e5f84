/*
 * Defines a usable item. In a client-side level on the physical client it calls the orbital aiming
 * hook, and on whichever side runs the use it puts the item on a 20-tick cooldown. The tooltip
 * reads the config each time it is built: a red line when orbital strikes are off, then a gray
 * line carrying the configured radius, then two usage lines.
 */
package dev.zenlara.weapons.missile;

import dev.zenlara.weapons.client.OrbitalAim;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLEnvironment;

/**
 * The orbital uplink. Using it opens the orbital aiming on the client; the item then cools down for a second.
 */
public class OrbitalUplinkItem extends Item {

    public OrbitalUplinkItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Aiming happens only on a real client.
        if (level.isClientSide() && FMLEnvironment.dist == net.neoforged.api.distmarker.Dist.CLIENT) OrbitalAim.call();
        // Twenty ticks is one second at the normal tick rate. The cooldown is added on each side
        // that runs use, so client and server each track it.
        player.getCooldowns().addCooldown(this, 20);
        // sidedSuccess reports success on the client and consume on the server, and the held stack
        // is returned unchanged.
        return InteractionResultHolder.sidedSuccess(player.getItemInHand(hand), level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, java.util.List<Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
        // The disabled warning is added first so it shows above the description lines.
        if (!dev.zenlara.weapons.core.Config.orbitalEnabled()) {
            tooltip.add(Component.translatable("orbital.arsenal_of_weapons.disabled").withStyle(ChatFormatting.RED));
        }
        tooltip.add(Component.translatable("tooltip.arsenal_of_weapons.orbital_uplink",
                dev.zenlara.weapons.core.Config.orbitalRadius()).withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.arsenal_of_weapons.orbital_uplink.use").withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.arsenal_of_weapons.orbital_uplink.once").withStyle(ChatFormatting.DARK_RED));
    }
}
