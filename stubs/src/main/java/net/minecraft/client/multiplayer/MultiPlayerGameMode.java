// A stand-in for Minecraft's net.minecraft.client.multiplayer.MultiPlayerGameMode, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.multiplayer;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.inventory.ClickType;
import standin.Game;

/** The client's side of menu clicks (each goes to the server player's open menu when its container id matches) and of item uses. */
public class MultiPlayerGameMode {
    /** How often the attack and use keys acted without a listener stopping them, and how often the hand swung. */
    public int attacks, uses, swings;

    private static ServerPlayer open(int containerId) {
        ServerPlayer p = Game.player;
        return p != null && p.containerMenu != null && p.containerMenu.containerId == containerId ? p : null;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        ServerPlayer p = open(containerId);
        if (p != null) p.containerMenu.clickMenuButton(p, buttonId);
    }

    /** Clicks the client's menu at once, as the game predicts, and the server's. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        if (player.containerMenu != null && player.containerMenu.containerId == containerId) player.containerMenu.clicked(slotId, button, type, player);
        ServerPlayer p = open(containerId);
        if (p != null) p.containerMenu.clicked(slotId, button, type, p);
    }

    /** A use on a block: the 1.21 order on the client's level with its player, then the same use on the server, as the use packet carries it. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult here = InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        BlockState state = player.level().getBlockState(hit.getBlockPos());
        boolean skipBlock = player.isShiftKeyDown() && (!player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty());
        if (!skipBlock) {
            ItemInteractionResult withItem = state.useItemOn(stack, player.level(), player, hand, hit);
            if (withItem.result().consumesAction()) here = withItem.result();
            else if (withItem == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND)
                here = state.useWithoutItem(player.level(), player, hit);
        }
        if (!here.consumesAction() && !stack.isEmpty()) here = stack.useOn(new UseOnContext(player, hand, hit));
        ServerPlayer p = Game.player;
        if (p != null) p.gameMode.useItemOn(p, p.level(), p.getItemInHand(hand), hand, hit);
        return here;
    }

    /** A use of the held item in the air: the client's item first, then the same use on the server, as the use packet carries it. */
    public InteractionResult useItem(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (stack.isEmpty() || player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> here = stack.use(player.level(), player, hand);
        if (here.getObject() != stack) player.setItemInHand(hand, here.getObject());
        ServerPlayer p = Game.player;
        if (p != null) p.gameMode.useItem(p, p.level(), p.getItemInHand(hand), hand);
        return here.getResult();
    }

    public void interacted(boolean attack, boolean cancelled, boolean swing) {
        if (swing) swings++;
        if (!cancelled && attack) attacks++;
        else if (!cancelled) uses++;
    }
}
