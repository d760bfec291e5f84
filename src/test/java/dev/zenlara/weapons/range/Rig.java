package dev.zenlara.weapons.range;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.gun.Gun;
import dev.zenlara.weapons.gun.GunItem;
import dev.zenlara.weapons.net.Net;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import standin.Game;

/** The range tests' player: standing, aiming, holding, using blocks and firing as the game's input does. */
final class Rig {
    static ServerLevel level;
    static ServerPlayer player;
    static LocalPlayer local;

    private Rig() {}

    /** Starts the game, empties both copies of the inventory and stands the player at (x, 0, z) facing south. */
    static void reset(int x, int z) {
        Game.start();
        level = Game.level;
        player = Game.player;
        local = Game.client.player;
        for (Player p : new Player[] { player, local }) {
            p.getInventory().clearContent();
            p.getInventory().selected = 0;
            p.setShiftKeyDown(false);
            p.messages.clear();
        }
        stand(new Vec3(x + 0.5, 0, z + 0.5), 0);
        Game.tick();
    }

    static void stand(Vec3 at, float yaw) {
        for (Player p : new Player[] { player, local }) {
            p.moveTo(at.x, at.y, at.z, yaw, 0);
            p.setOldPosAndRot();
        }
    }

    /** Turns both players' eyes toward a point. */
    static void aim(Vec3 at) {
        Vec3 d = at.subtract(player.getEyePosition());
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float pitch = (float) -Math.toDegrees(Math.atan2(d.y, Math.hypot(d.x, d.z)));
        for (Player p : new Player[] { player, local }) {
            p.setYRot(yaw);
            p.setXRot(pitch);
            p.setOldPosAndRot();
        }
    }

    /** The middle of a block's column, this far above its foot. */
    static Vec3 at(BlockPos pos, double up) {
        return new Vec3(pos.getX() + 0.5, pos.getY() + up, pos.getZ() + 0.5);
    }

    static void sneak(boolean down) {
        player.setShiftKeyDown(down);
        local.setShiftKeyDown(down);
    }

    /** Puts the stack in the main hand on both sides, as the inventory sync would. */
    static ItemStack hold(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        local.setItemInHand(InteractionHand.MAIN_HAND, stack.copy());
        return stack;
    }

    static ItemStack hold(ItemLike item) {
        return hold(new ItemStack(item));
    }

    /** Right-clicks a face of a block through the client's game mode, which also runs it on the server. */
    static void use(BlockPos pos, Direction face) {
        Vec3 at = Vec3.atCenterOf(pos).add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.5));
        Game.client.gameMode.useItemOn(local, InteractionHand.MAIN_HAND, new BlockHitResult(at, face, pos, false));
    }

    static void use(BlockPos pos) {
        use(pos, Direction.UP);
    }

    /** Places a block item on the ground at pos, facing the way the player looks. */
    static void place(ItemLike item, BlockPos pos) {
        hold(item);
        use(pos.below(), Direction.UP);
    }

    /** Links a target, scoreboard or track to the station with the range remote. */
    static void link(BlockPos station, BlockPos... blocks) {
        ItemStack remote = hold(ModRegistry.RANGE_REMOTE.get());
        use(station);
        for (BlockPos pos : blocks) {
            local.setItemInHand(InteractionHand.MAIN_HAND, remote.copy());
            use(pos);
        }
        hold(ItemStack.EMPTY);
    }

    /** Holds a loaded gun and pulls the trigger once at the point, as GunInput sends it. */
    static void fire(Gun gun, Vec3 at) {
        ItemStack stack = player.getMainHandItem();
        if (!(stack.getItem() instanceof GunItem item) || item.gun != gun) {
            stack = hold(ModRegistry.GUNS.get(gun).get());
            GunItem.setAmmo(stack, gun.magazine);
        }
        aim(at);
        PacketDistributor.sendToServer(new Net.Fire(player.getInventory().selected, gun, true));
        for (int i = 0; i < gun.interval + 3; i++) Game.tick();
    }

    static void press(BlockPos station, int action, int value) {
        PacketDistributor.sendToServer(new Net.Station(station, action, value));
    }

    /** Clicks the nth widget of the open screen whose text has this key, or reads this, as the mouse would. */
    static void click(String key, int nth) {
        Screen screen = Game.client.screen;
        AbstractWidget w = screen.children().stream()
                .filter(c -> key.equals(c.getMessage().getKey()) || c.getMessage().getString().contains(key))
                .skip(nth).findFirst().orElseThrow(() -> new AssertionError("no button " + key));
        screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0);
        screen.mouseReleased(w.getX() + 1, w.getY() + 1, 0);
    }

    /** Clicks the open screen's slider whose text has this key at the given fraction of its track. */
    static void slide(String key, double value) {
        AbstractWidget w = Game.client.screen.children().stream().filter(c -> key.equals(c.getMessage().getKey()))
                .findFirst().orElseThrow(() -> new AssertionError("no slider " + key));
        Game.client.screen.mouseClicked(w.getX() + 4 + value * (w.getWidth() - 8), w.getY() + 1, 0);
        Game.client.screen.mouseReleased(0, 0, 0);
    }

    static void click(String key) {
        click(key, 0);
    }

    static String said() {
        return player.messages.isEmpty() ? "" : player.messages.get(player.messages.size() - 1).getKey();
    }
}
