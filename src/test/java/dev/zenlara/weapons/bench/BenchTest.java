/*
 * Drives the gun bench through the same calls a client makes: useItemOn for right clicks, and the
 * client game mode's button and slot click handlers for menu actions. Before each test the player
 * is reset to an empty survival inventory at a fixed spot facing the bench, with stone at FLOOR
 * and air at BENCH, so each test places its own bench. Numbers passed to click are menu slot
 * indices, not inventory indices, and numbers passed to button are recipe positions or special
 * ids.
 */
package dev.zenlara.weapons.bench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.client.FittingScreen;
import dev.zenlara.weapons.client.GunBenchScreen;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.gun.Attachment;
import dev.zenlara.weapons.gun.Fitted;
import dev.zenlara.weapons.gun.Gun;
import dev.zenlara.weapons.gun.GunItem;
import dev.zenlara.weapons.gun.Mount;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** The gun bench: placed and opened, assembling recipes, and fitting a gun at the bench. */
class BenchTest {
    /**
     * BENCH is the block above FLOOR, where a bench placed on FLOOR's top face lands.
     */
    private static final BlockPos FLOOR = new BlockPos(1000, 64, 0), BENCH = FLOOR.above();
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        Game.start();
        player = Game.player;
        // The menu is closed before the inventory is cleared, because closing a fitting menu hands
        // its gun back to the inventory, and the clear then removes it.
        player.closeContainer();
        player.getInventory().clearContent();
        player.getInventory().selected = 0;
        // With instabuild off, assembling charges materials; assemble turns it on only for its
        // last step.
        player.getAbilities().instabuild = false;
        // A yaw of 180 faces north toward BENCH, three blocks away, which is within reach.
        player.moveTo(1000.5, 65, 3.5, 180, 0);
        Game.level.setBlockAndUpdate(FLOOR, Blocks.STONE.defaultBlockState());
        // Clears BENCH so that placeAndOpen places its bench into an empty spot.
        Game.level.setBlockAndUpdate(BENCH, Blocks.AIR.defaultBlockState());
    }

    /** Uses the main hand on a face of a block, as a right click does. */
    private void use(BlockPos pos, Direction face) {
        // useItemOn runs through the server game mode, so block use, placement and item use-up
        // happen as they would for a real click.
        player.gameMode.useItemOn(player, Game.level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    private GunBenchMenu openBench() {
        Game.level.setBlockAndUpdate(BENCH, ModRegistry.GUN_BENCH.get().defaultBlockState());
        use(BENCH, Direction.UP);
        // assertInstanceOf also returns the cast menu, which callers keep for later checks.
        return assertInstanceOf(GunBenchMenu.class, player.containerMenu);
    }

    /** Sends a menu button as the open screen does. */
    private void button(int id) {
        // Button ids are either recipe positions from index or special values; -1, for example,
        // switches to the fitting menu.
        Minecraft.getInstance().gameMode.handleInventoryButtonClick(player.containerMenu.containerId, id);
    }

    private static int index(String result) {
        // A recipe's button id is its position in AssemblyRecipe.all, found here by the path of
        // the recipe's id; the assert gives a clear failure for a missing recipe instead of an
        // index of -1.
        List<String> ids = AssemblyRecipe.all(Game.level).stream().map(r -> r.id().getPath()).toList();
        assertTrue(ids.contains(result), result);
        return ids.indexOf(result);
    }

    @Test
    void placeAndOpen() {
        player.getInventory().setItem(0, new ItemStack(ModRegistry.GUN_BENCH_ITEM.get()));
        use(FLOOR, Direction.UP);
        assertTrue(Game.level.getBlockState(BENCH).is(ModRegistry.GUN_BENCH.get()));
        // The player faces north, so the bench takes the opposite direction, SOUTH, and faces back
        // toward the player.
        assertEquals(Direction.SOUTH, Game.level.getBlockState(BENCH).getValue(GunBenchBlock.FACING));
        assertInstanceOf(GunBenchBlockEntity.class, Game.level.getBlockEntity(BENCH));
        // In survival the placed item is used up, which leaves slot 0 empty.
        assertTrue(player.getMainHandItem().isEmpty());

        use(BENCH, Direction.UP);
        assertInstanceOf(GunBenchMenu.class, player.containerMenu);
        GunBenchScreen screen = assertInstanceOf(GunBenchScreen.class, Minecraft.getInstance().screen);
        assertEquals(Component.translatable("container.arsenal_of_weapons.gun_bench").getString(), screen.getTitle().getString());
        // The bench menu closes once the player walks out of reach.
        player.moveTo(1000.5, 65, 20.5, 180, 0);
        // At z 20.5 the player is 20 blocks from the bench, and one tick is enough for the reach
        // check to close the menu.
        Game.tick();
        assertEquals(player.inventoryMenu, player.containerMenu);
    }

    @Test
    void assemble() {
        openBench();
        int magazine = index("extended_magazine");
        Item made = ModRegistry.ATTACHMENT_ITEMS.get(Attachment.EXTENDED_MAG).get();
        Inventory inventory = player.getInventory();
        // Four iron and one copper, with the iron taken across two stacks.
        inventory.setItem(3, new ItemStack(Items.IRON_INGOT, 3));
        inventory.setItem(12, new ItemStack(Items.IRON_INGOT, 2));
        inventory.setItem(20, new ItemStack(Items.COPPER_INGOT, 1));
        button(magazine);
        // 3 + 2 = 5 iron, minus the recipe's 4, leaves 1.
        assertEquals(1, count(Items.IRON_INGOT));
        assertEquals(0, count(Items.COPPER_INGOT));
        assertEquals(1, count(made));

        // Too little: three iron and no copper; nothing changes.
        inventory.setItem(12, new ItemStack(Items.IRON_INGOT, 3));
        button(magazine);
        // The count is 3, not 4, because the first craft emptied slot 3 before taking from slot
        // 12, so setting slot 12 replaced its single leftover.
        assertEquals(3, count(Items.IRON_INGOT));
        assertEquals(1, count(made));

        // In creative it is free.
        player.getAbilities().instabuild = true;
        // Creative leaves the 3 iron untouched and still makes a second magazine, for 2 in all.
        button(magazine);
        assertEquals(3, count(Items.IRON_INGOT));
        assertEquals(2, count(made));
    }

    @Test
    void fitAtBench() {
        openBench();
        ItemStack gun = GunItem.loaded(Gun.AK47);
        player.getInventory().setItem(9, gun);
        player.getInventory().setItem(10, new ItemStack(ModRegistry.ATTACHMENT_ITEMS.get(Attachment.SUPPRESSOR).get()));
        // -1 switches from the bench to the fitting menu in its bench variant.
        button(-1);
        FittingMenu fitting = assertInstanceOf(FittingMenu.class, player.containerMenu);
        assertTrue(fitting.bench);
        assertTrue(assertInstanceOf(FittingScreen.class, Minecraft.getInstance().screen).getMenu().bench);

        // Gun to the bench slot (7), then the suppressor to its mount; pack slots start at 8.
        click(8);
        click(7);
        assertTrue(player.getInventory().getItem(9).isEmpty());
        // Menu slot 9 is inventory slot 10, the suppressor, and each mount's ordinal is also its
        // menu slot.
        click(9);
        click(Mount.MUZZLE.ordinal());
        assertTrue(Fitted.of(fitting.gun()).has(Attachment.SUPPRESSOR));

        // BACK reopens the bench, and the gun comes back, fitted.
        button(FittingMenu.BACK);
        // BACK returns to the bench menu and screen instead of closing them.
        assertInstanceOf(GunBenchMenu.class, player.containerMenu);
        assertInstanceOf(GunBenchScreen.class, Minecraft.getInstance().screen);
        ItemStack back = player.getInventory().items.stream().filter(s -> s.getItem() instanceof GunItem).findFirst().orElseThrow();
        assertTrue(Fitted.of(back).has(Attachment.SUPPRESSOR));
        // The suppressor now exists only as part of the gun, not as a separate item.
        assertTrue(player.getInventory().items.stream().noneMatch(s -> s.is(ModRegistry.ATTACHMENT_ITEMS.get(Attachment.SUPPRESSOR).get())));
    }

    @Test
    void shiftClicks() {
        GunBenchMenu bench = openBench();
        player.getInventory().setItem(9, GunItem.loaded(Gun.AR15));
        player.getInventory().setItem(10, new ItemStack(ModRegistry.ATTACHMENT_ITEMS.get(Attachment.LASER_SIGHT).get()));
        // Bench menu: pack (slot 0) to the hotbar, and back from the hotbar (slot 27) to the pack.
        click(0, ClickType.QUICK_MOVE);
        assertTrue(player.getInventory().getItem(0).getItem() instanceof GunItem);
        click(27, ClickType.QUICK_MOVE);
        assertTrue(player.getInventory().getItem(9).getItem() instanceof GunItem);
        // Quick moves keep the same bench menu open.
        assertEquals(bench, player.containerMenu);
        // Fitting: the gun goes to the bench slot, the laser straight to its mount.
        button(-1);
        FittingMenu fitting = (FittingMenu) player.containerMenu;
        click(8, ClickType.QUICK_MOVE);
        click(9, ClickType.QUICK_MOVE);
        assertTrue(Fitted.of(fitting.gun()).has(Attachment.LASER_SIGHT));
        // After the moves the inventory is empty: the gun left slot 9 for the bench slot, and the
        // laser left slot 10 for the gun.
        assertTrue(player.getInventory().items.stream().allMatch(ItemStack::isEmpty));
        // Closing the menu hands the gun back.
        player.closeContainer();
        assertTrue(player.getInventory().items.stream().anyMatch(s -> Fitted.of(s).has(Attachment.LASER_SIGHT)));
    }

    private void click(int slot) {
        click(slot, ClickType.PICKUP);
    }

    private void click(int slot, ClickType type) {
        Minecraft mc = Minecraft.getInstance();
        // Button 0 with PICKUP picks up or puts down the carried stack, as a left click does.
        mc.gameMode.handleInventoryMouseClick(player.containerMenu.containerId, slot, 0, type, mc.player);
    }

    private int count(Item item) {
        // Sums only the main inventory list, so armour, offhand and the carried stack are not
        // counted.
        return player.getInventory().items.stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }
}
