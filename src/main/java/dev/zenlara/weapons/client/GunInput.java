package dev.zenlara.weapons.client;

import dev.zenlara.weapons.compat.Vehicles;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.gun.Gun;
import dev.zenlara.weapons.gun.GunItem;
import dev.zenlara.weapons.net.Net;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ServerboundSetCarriedItemPacket;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Owns everything the gun does with input: reads the trigger, seizes the
 * mouse buttons, fires, and reloads.
 */
public final class GunInput {

    /** The use key is held on a gun with sights, with nothing in the way. */
    static boolean aiming;

    /** Spin-up progress in ticks. */
    static int spin;

    /** Counts down between shots. */
    private static int wait;

    /** Trigger state last tick — semi-auto reads the edge, not the level. */
    private static boolean wasTrigger;

    /** The gun held last tick; a change resets the spin and delays the next shot. */
    private static Gun held;

    private GunInput() {}

    /**
     * Runs before each client tick. The shot timer and lasers are updated even when no gun is
     * held, so a pending delay keeps draining while the gun is away.
     */
    static void onTick(ClientTickEvent.Pre tick) {
        var mc = Minecraft.getInstance();
        var player = mc.player;
        var gun = gun();

        if (wait > 0) --wait;
        Lasers.tick();

        // Without a level and a gun in hand, reset the state and drop any
        // queued key presses.
        if (gun == null || mc.level == null) {
            held = null;
            wasTrigger = false;
            aiming = false;
            spin = 0;
            // Presses queued while no gun is held are thrown away, so they can't act once a gun is
            // drawn.
            drain(WeaponsClient.RELOAD);
            drain(WeaponsClient.CHANGE);
            drain(WeaponsClient.FIT);
            drain(WeaponsClient.BEAM);
            return;
        }

        // A different gun: drop the wind-up and hold off the first shot briefly.
        if (gun != held) {
            held = gun;
            // Math.max keeps a longer delay that is already running. A wait of 10 stays 10, and a
            // wait of 2 becomes 6.
            wait = Math.max(wait, 6);
            spin = 0;
        }

        // No gun actions behind a menu, in spectator, or at a vehicle's controls.
        var free = mc.screen == null && !player.isSpectator() && !Vehicles.atControls(player);
        // Trigger and aim are false whenever the player isn't free. Opening a menu mid-burst
        // therefore reads as a release.
        var trigger = free && mc.options.keyAttack.isDown();
        aiming = free && gun.sights() && mc.options.keyUse.isDown();

        var stack = player.getMainHandItem();
        var loaded = GunItem.ammo(stack);
        var reloading = player.getCooldowns().isOnCooldown(stack.getItem());

        // Spin climbs by 1 per tick while firing is possible, up to spinUp, and otherwise falls
        // back by 1. With spinUp 20 the first shot comes after 20 held ticks.
        if (gun.spinUp() > 0) {
            // Hold the trigger through the wind-up or the barrel eases back to
            // a stop.
            spin = trigger && loaded > 0 && !reloading
                    ? Math.min(spin + 1, gun.spinUp())
                    : Math.max(spin - 1, 0);
        }
        var spunUp = gun.spinUp() == 0 || spin >= gun.spinUp();

        // Automatic guns fire while the trigger is held; the others fire only on the tick it goes
        // down.
        if (trigger && (gun.auto || !wasTrigger) && wait <= 0
                // A rounds-fed gun can still fire while reloading.
                && (!reloading || gun.load == Gun.Load.ROUNDS)) {
            if (loaded > 0) {
                if (spunUp) { // until spun up, the trigger waits
                    sendHeld(new Net.Fire(player.getInventory().selected, gun, aiming));
                    GunView.fired(gun);
                    // The wait is decremented at the top of each tick, so an interval of N gives
                    // one shot every N ticks. An interval of 0 or 1 fires every tick.
                    wait = gun.interval;
                }
            } else if (!wasTrigger) {
                // Dry click and a reload request, once per trigger pull.
                mc.getSoundManager().play(SimpleSoundInstance.forUI(
                        ModRegistry.sound("empty"), 1f, 0.8f));
                sendHeld(new Net.Reload(player.getInventory().selected, gun));
                wait = 4;
            }
        }

        wasTrigger = trigger;

        // Clicks are consumed even when the player isn't free, so presses made behind a menu don't
        // fire after it closes.
        while (WeaponsClient.RELOAD.consumeClick()) {
            if (free) sendHeld(new Net.Reload(player.getInventory().selected, gun));
        }
        while (WeaponsClient.CHANGE.consumeClick()) {
            if (free) sendHeld(new Net.Change(player.getInventory().selected, gun));
        }
        while (WeaponsClient.FIT.consumeClick()) {
            if (free) PacketDistributor.sendToServer(new Net.OpenFitting());
        }
        // The beam key is sent whether or not the player is free.
        while (WeaponsClient.BEAM.consumeClick()) {
            PacketDistributor.sendToServer(new Net.Beam());
        }
    }

    /**
     * Empties the key's queue of pending clicks.
     */
    private static void drain(net.minecraft.client.KeyMapping key) {
        while (key.consumeClick());
    }

    /**
     * With a gun in hand, attacks are always cancelled and use only goes
     * through on something usable under the crosshair.
     */
    static void onClick(InputEvent.InteractionKeyMappingTriggered click) {
        if (gun() == null) return;
        if (click.isAttack() || (click.isUseItem() && !usable(Minecraft.getInstance()))) {
            // Cancelling stops the vanilla attack or use. Without setSwingHand(false) the arm
            // would still swing.
            click.setSwingHand(false);
            click.setCanceled(true);
        }
    }

    /** The gun in hand, if that is what is there. */
    static Gun gun() {
        var player = Minecraft.getInstance().player;
        // Only the main hand counts; a gun in the off hand gives null.
        return player != null && player.getMainHandItem().getItem() instanceof GunItem g ? g.gun : null;
    }

    /** Whatever is under the crosshair is something to use rather than shoot. */
    private static boolean usable(Minecraft mc) {
        var hit = mc.hitResult;
        // Any entity under the crosshair lets use through.
        if (hit instanceof EntityHitResult)
            return true;
        // The type check excludes MISS results, which still come as BlockHitResult.
        if (hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK
                && mc.level != null) {
            var state = mc.level.getBlockState(block.getBlockPos());
            return state.hasBlockEntity()
                    || state.getMenuProvider(mc.level, block.getBlockPos()) != null
                    || state.is(BlockTags.DOORS) || state.is(BlockTags.TRAPDOORS)
                    || state.is(BlockTags.BUTTONS) || state.is(BlockTags.FENCE_GATES)
                    || state.getBlock() instanceof LeverBlock;
        }
        return false;
    }

    private static void sendHeld(CustomPacketPayload action) {
        var player = Minecraft.getInstance().player;
        if (player == null) return;

        // Sync the selected slot first so the server acts on the same item.
        player.connection.send(new ServerboundSetCarriedItemPacket(player.getInventory().selected));
        PacketDistributor.sendToServer(action);
    }
}
