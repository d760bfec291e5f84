package dev.zenlara.weapons.bench;

import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.gun.Attachment;
import dev.zenlara.weapons.gun.AttachmentItem;
import dev.zenlara.weapons.gun.Fitted;
import dev.zenlara.weapons.gun.Gun;
import dev.zenlara.weapons.gun.GunItem;
import dev.zenlara.weapons.gun.Mount;
import dev.zenlara.weapons.gun.Stats;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The fitting screen for attachments. Away from a bench it works on the gun in hand; at a gun
 * bench it works on a gun placed in its own slot. Each mount of the gun is one slot at its
 * {@link #AT} position.
 */
public class FittingMenu extends AbstractContainerMenu {

    public static final int WIDTH = 248, HEIGHT = 222;
    /** Where the gun slot sits. */
    public static final int GUN_X = 172, GUN_Y = 20;
    /** Where the player's own inventory sits. */
    public static final int INVENTORY_X = 44, INVENTORY_Y = 140;

    /** Mount positions as {x, y}, indexed by {@link Mount#ordinal()} to match {@link Fittings}. */
    public static final int[][] AT = {
            {172, 48},
            {208, 48},
            {172, 70},
            {208, 70},
            {172, 92},
            {208, 92},
            {208, 20},
    };

    /**
     * Slot layout: mount slots first, then the gun slot, 27 pack slots and 9 hotbar slots; END is
     * exclusive. With 7 mounts: GUN=7, PACK=8, HOTBAR=35, END=44.
     */
    private static final int MOUNTS = Mount.values().length;
    private static final int GUN = MOUNTS, PACK = GUN + 1,
            HOTBAR = PACK + 27, END = HOTBAR + 9;
    /** Button id that returns to the bench block's own menu. */
    public static final int BACK = 0;

    /** Whether the menu is open at a gun bench, fitting a gun from its own slot. */
    public final boolean bench;
    private final Player player;
    private final ContainerLevelAccess access;
    /** Holds a loose gun for fitting at a bench. Unused away from a bench. */
    private final SimpleContainer holder = new SimpleContainer(1);
    /**
     * Hotbar column selected when the menu opened. Away from a bench that slot is locked, so the
     * gun in hand cannot be moved or swapped out while it is being fitted.
     */
    private final int held;

    public FittingMenu(int id, Inventory inventory, boolean bench) {
        this(id, inventory, bench, ContainerLevelAccess.NULL);
    }

    public FittingMenu(int id, Inventory inventory, boolean bench, ContainerLevelAccess access) {
        super(ModRegistry.FITTING_MENU.get(), id);
        this.bench = bench;
        this.player = inventory.player;
        this.access = access;
        // Captured once. stillValid closes the menu if the selection changes afterwards.
        this.held = inventory.selected;
        Container fittings = new Fittings();
        // Mount slots are added first so that slot index equals mount ordinal. quickMoveStack,
        // waitsOnRail and railHeld rely on this.
        for (Mount mount : Mount.values()) {
            addSlot(new MountSlot(fittings, mount, AT[mount.ordinal()][0], AT[mount.ordinal()][1]));
        }
        // Slot for a loose gun with mounts, only shown at a bench.
        addSlot(new Slot(holder, 0, GUN_X, GUN_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return stack.getItem() instanceof GunItem item && !item.gun.fit().mounts().isEmpty();
            }

            @Override
            public boolean isActive() {
                return FittingMenu.this.bench;
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Main inventory slots 9 to 35, in three rows 18 pixels apart.
                addSlot(new Slot(inventory, column + row * 9 + 9, INVENTORY_X + column * 18,
                        INVENTORY_Y + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            // The locked column is always the hotbar slot that held the gun when the menu opened,
            // and only away from a bench.
            boolean locked = !bench && column == held;
            // Hotbar slots 0 to 8 sit 58 pixels below the first pack row, which leaves a 4 pixel
            // gap.
            addSlot(new Slot(inventory, column, INVENTORY_X + column * 18, INVENTORY_Y + 58) {
                @Override
                public boolean mayPickup(Player player) {
                    return !locked;
                }

                @Override
                public boolean mayPlace(ItemStack stack) {
                    return !locked;
                }
            });
        }
    }

    /** The gun being fitted, at the bench or held in the player's hand. */
    public ItemStack gun() {
        // Anything that is not a gun reads as EMPTY, so callers can cast to GunItem once isEmpty
        // is false.
        ItemStack stack = bench ? holder.getItem(0)
                : player.getInventory().getItem(held);
        return stack.getItem() instanceof GunItem ? stack : ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        if (bench) {
            return stillValid(access, player, ModRegistry.GUN_BENCH.get());
        }
        // Closes the menu when the player switches slot or the held item stops being a gun.
        return player.getInventory().selected == held
                && player.getInventory().getItem(held).getItem() instanceof GunItem;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (bench) {
            // Hands the loose gun back to the player, or drops it, because the bench stores
            // nothing.
            access.execute((level, pos) -> clearContainer(player, holder));
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Only the server acts, and only at a bench; the button reopens the block's own menu.
        if (id != BACK || !bench || !(player instanceof ServerPlayer)) {
            return false;
        }
        access.execute((level, pos) -> player.openMenu(level.getBlockState(pos).getMenuProvider(level, pos)));
        return true;
    }

    @Override
    public void clicked(int slot, int button, ClickType type, Player player) {
        // A number-key swap would move the held gun through the hotbar side, which the slot locks
        // do not cover.
        if (!bench && type == ClickType.SWAP && button == held) {
            return;
        }
        super.clicked(slot, button, type, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem() || !slot.mayPickup(player)) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack before = stack.copy();
        // From a mount or the gun slot, fills the hotbar first. Emptying a mount slot removes that
        // attachment from the gun.
        if (index <= GUN) {
            if (!moveItemStackTo(stack, PACK, END, true)) {
                return ItemStack.EMPTY;
            }
            slot.setByPlayer(stack.isEmpty() ? ItemStack.EMPTY : stack);
            return before;
        }
        // An attachment goes straight to its own mount slot, one item at a time, if that mount is
        // open and empty.
        if (stack.getItem() instanceof AttachmentItem attachment) {
            int to = attachment.attachment.mount.ordinal();
            if (slots.get(to).mayPlace(stack) && !slots.get(to).hasItem()) {
                slots.get(to).setByPlayer(stack.split(1));
                slot.setChanged();
                return ItemStack.EMPTY;
            }
        } else if (bench && stack.getItem() instanceof GunItem && !slots.get(GUN).hasItem()
                && slots.get(GUN).mayPlace(stack)) {
            // Moves the whole gun stack into the bench slot.
            slots.get(GUN).setByPlayer(stack.copy());
            slot.setByPlayer(ItemStack.EMPTY);
            return ItemStack.EMPTY;
        }
        // Otherwise moves stacks between the pack and the hotbar.
        if (index < HOTBAR ? !moveItemStackTo(stack, HOTBAR, END, false)
                : !moveItemStackTo(stack, PACK, HOTBAR, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returns EMPTY when nothing moved, which ends vanilla's repeated shift-click.
        return stack.getCount() == before.getCount() ? ItemStack.EMPTY : before;
    }

    /**
     * Applies {@code after} to {@code gun}. Rounds beyond the new magazine size go back to the
     * player, and the beam settings are reset.
     */
    private void refit(ItemStack gun, Fitted after) {
        // Stats come from the new fitting before it is written.
        Stats now = Stats.of(((GunItem) gun.getItem()).gun, after);
        int rounds = GunItem.ammo(gun);
        Fitted.set(gun, after);
        // Example: with 30 rounds loaded and a new magazine of 20, the gun keeps 20 and 10 come
        // back as ammo. Creative players get nothing back.
        if (rounds > now.magazine) {
            GunItem.setAmmo(gun, now.magazine);
            if (!player.level().isClientSide && !player.getAbilities().instabuild) {
                ItemStack back = new ItemStack(now.gun.ammo.item(GunItem.round(gun)),
                        rounds - now.magazine);
                if (!player.getInventory().add(back)) {
                    player.drop(back, false);
                }
            }
        }
        // Without a light or a laser the beam setting is removed. The beam mode is always reset.
        if (!now.light && !now.laser) {
            gun.remove(ModRegistry.BEAM.get());
        }
        gun.remove(ModRegistry.BEAM_MODE.get());
        GunItem.weigh(gun);
        if (!player.level().isClientSide) {
            // Away from a bench the access is NULL, so this does nothing; the player sound covers
            // that case.
            access.execute((level, pos) ->
                    level.playSound(null, pos, SoundEvents.ARMOR_EQUIP_IRON.value(), SoundSource.BLOCKS, 0.6f, 1.3f));
            if (!bench) {
                player.level().playSound(null, player.blockPosition(),
                        SoundEvents.ARMOR_EQUIP_IRON.value(), SoundSource.PLAYERS, 0.6f, 1.3f);
            }
        }
        // Marks both sides changed so the edit is synced, whichever one holds the gun.
        holder.setChanged();
        player.getInventory().setChanged();
    }

    /**
     * The gun's parts presented as a {@link Container}, so a vanilla slot fits
     * each one. Indexed by {@link Mount#ordinal()}; without a gun it holds nothing.
     */
    private final class Fittings implements Container {

        @Override
        public int getContainerSize() {
            return MOUNTS;
        }

        @Override
        public boolean isEmpty() {
            return gun().isEmpty() || Fitted.of(gun()).isEmpty();
        }

        @Override
        public ItemStack getItem(int index) {
            // Returns a fresh stack on every call. Editing it does not change the gun; only
            // setItem does.
            ItemStack gun = gun();
            if (gun.isEmpty()) {
                return ItemStack.EMPTY;
            }
            Attachment attachment = Fitted.of(gun).get(Mount.values()[index]);
            return attachment == null ? ItemStack.EMPTY : new ItemStack(attachment.item());
        }

        @Override
        public ItemStack removeItem(int index, int count) {
            ItemStack out = getItem(index);
            // A mount holds one item, so any positive count removes it.
            if (out.isEmpty() || count <= 0) {
                return out;
            }
            setItem(index, ItemStack.EMPTY);
            return out;
        }

        @Override
        public ItemStack removeItemNoUpdate(int index) {
            return removeItem(index, 1);
        }

        @Override
        public void setItem(int index, ItemStack stack) {
            ItemStack gun = gun();
            if (gun.isEmpty()) {
                return;
            }
            Fitted fitted = Fitted.of(gun);
            Mount mount = Mount.values()[index];
            // A stack that is not an attachment leaves the fitting unchanged.
            Fitted after = stack.isEmpty() ? fitted.without(mount)
                    : stack.getItem() instanceof AttachmentItem attachment
                            ? fitted.with(attachment.attachment) : fitted;
            // Also runs when the gun has no FITTED component yet, so that the first fitting gets
            // written.
            if (!after.equals(fitted) || gun.get(ModRegistry.FITTED.get()) == null) {
                refit(gun, after);
            }
        }

        @Override
        public void setChanged() {
        }

        @Override
        public boolean stillValid(Player player) {
            return true;
        }

        @Override
        public void clearContent() {
        }
    }

    /** A mount slot that is only shown while the gun has that mount. */
    private final class MountSlot extends Slot {
        final Mount mount;

        MountSlot(Container container, Mount mount, int x, int y) {
            super(container, mount.ordinal(), x, y);
            this.mount = mount;
        }

        @Override
        public boolean isActive() {
            ItemStack gun = gun();
            // A slot is hidden while the gun lacks its mount.
            return !gun.isEmpty() && ((GunItem) gun.getItem()).gun.fit().mounts().contains(mount);
        }

        /** Whether this mount is on the gun but not yet open for an attachment. */
        public boolean needsRail() {
            ItemStack gun = gun();
            return isActive() && !((GunItem) gun.getItem()).gun.fit().open(mount, Fitted.of(gun));
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            ItemStack gun = gun();
            if (gun.isEmpty() || !(stack.getItem() instanceof AttachmentItem attachment)
                    || attachment.attachment.mount != mount) {
                return false;
            }
            Gun of = ((GunItem) gun.getItem()).gun;
            // The gun must accept the attachment, and the mount must be open, for example by a
            // fitted rail.
            return of.accepts(attachment.attachment) && of.fit().open(mount, Fitted.of(gun));
        }

        /** The rail holds the rest, so moving it while those are on is refused. */
        @Override
        public boolean mayPickup(Player player) {
            // The rail is refused only while a railed mount that the gun does not provide itself
            // holds an attachment.
            if (mount != Mount.RAIL) {
                return true;
            }
            ItemStack gun = gun();
            if (gun.isEmpty()) {
                return true;
            }
            Gun.Fit fit = ((GunItem) gun.getItem()).gun.fit();
            Fitted fitted = Fitted.of(gun);
            for (Mount other : Mount.values()) {
                if (other.railed() && !fit.railed().contains(other) && fitted.get(other) != null) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }
    }

    /** Whether the mount at {@code index} is on the gun but still waits for a rail to open. */
    public boolean waitsOnRail(int index) {
        // The index guard keeps non-mount slots from being checked.
        return index < MOUNTS && slots.get(index) instanceof MountSlot slot && slot.needsRail();
    }

    /** Whether the rail mount at {@code index} keeps its attachments and cannot be moved. */
    public boolean railHeld(int index) {
        return index == Mount.RAIL.ordinal()
                && slots.get(index).hasItem()
                && !slots.get(index).mayPickup(player);
    }

    /** Opens the fitting screen on the gun in hand, away from a bench. */
    public static void openInField(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        // Does nothing unless the main hand holds a gun with at least one mount.
        if (!(held.getItem() instanceof GunItem item) || item.gun.fit().mounts().isEmpty()) {
            return;
        }
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, p) -> new FittingMenu(id, inventory, false),
                Component.translatable("container.arsenal_of_weapons.fitting")),
                buffer -> buffer.writeBoolean(false));
    }

    /** Opens the fitting screen at a gun bench, for a gun placed in its slot. */
    public static void openAtBench(ServerPlayer player, ContainerLevelAccess access) {
        player.openMenu(new SimpleMenuProvider(
                (id, inventory, p) -> new FittingMenu(id, inventory, true, access),
                Component.translatable("container.arsenal_of_weapons.fitting")),
                buffer -> buffer.writeBoolean(true));
    }
}
