/*
 * Checks that MFFS and RFTools Builder force fields hold against the mod's weapons: missiles and
 * launched rounds stop at the face, blasts spare what a field covers, an EMP missile opens a short
 * breach that closes again, an EMP detonation jams both kinds of projector for EMP_TICKS, and an
 * orbital strike drains a projector until the field fails. Each test builds projectors with the
 * mffs and rftools helpers and places pigs as witnesses. It then acts through item use or payloads
 * sent with PacketDistributor and advances the world with Game.tick between steps. setUp resets
 * the player before each test, and tearDown clears every non-player entity in REGION so no missile
 * or mob carries over.
 */
package dev.zenlara.weapons.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.su5ed.mffs.block.ForceFieldBlock;
import dev.su5ed.mffs.blockentity.ProjectorBlockEntity;
import dev.zenlara.weapons.core.Config;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.gun.Gun;
import dev.zenlara.weapons.gun.GunItem;
import dev.zenlara.weapons.gun.LaunchedRound;
import dev.zenlara.weapons.missile.Blasts;
import dev.zenlara.weapons.missile.MissileEntity;
import dev.zenlara.weapons.missile.OrbitalStrike;
import dev.zenlara.weapons.missile.Warhead;
import dev.zenlara.weapons.missile.launcher.Machine;
import dev.zenlara.weapons.net.Net;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import mcjty.rftoolsbuilder.modules.shield.blocks.ShieldBlock;
import mcjty.rftoolsbuilder.modules.shield.blocks.ShieldProjectorTileEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** Force fields of the MFFS and RFTools Builder stand-ins against missiles, rounds, blasts, EMPs and the orbital strike. */
class ShieldsTest {
    /**
     * Every test builds inside this box, spanning x 8050 to 8200, the full build height, and z
     * -200 to 300; it is used both to find the spawned missile or round and to clean up.
     */
    private static final AABB REGION = new AABB(8050, -64, -200, 8200, 320, 300);
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        // Called before every test, so each test starts from whatever Game.start sets up.
        Game.start();
        player = Game.player;
        player.stopRiding();
        player.getInventory().clearContent();
        // Slot 0 selected makes slot 0 the main hand, which hold and the Fire payloads rely on.
        player.getInventory().selected = 0;
        // Instabuild is the creative ability flag; turning it off makes item use behave as in
        // survival.
        player.getAbilities().instabuild = false;
    }

    @AfterEach
    void tearDown() {
        player.getInventory().clearContent();
        // Players are filtered out because discarding the shared player would break later tests.
        Game.level.getEntities((Entity) null, REGION, e -> !(e instanceof Player)).forEach(Entity::discard);
    }

    /** An MFFS projector at the spot, switched on with the fortron given, its field put up by its first tick. */
    private static ProjectorBlockEntity mffs(BlockPos at, int fortron) {
        // Flag 3 on setBlock sends block updates and syncs the change to clients, and placing the
        // block creates the block entity cast on the next line.
        Game.level.setBlock(at, BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("mffs", "projector")).defaultBlockState(), 3);
        ProjectorBlockEntity projector = (ProjectorBlockEntity) Game.level.getBlockEntity(at);
        // Fortron goes in before the projector is switched on, and one tick afterwards lets it put
        // up its field before the caller checks cells.
        projector.fortron().receiveFortron(fortron, false);
        projector.setActive(true);
        Game.tick();
        return projector;
    }

    /**
     * Unlike mffs, no tick is run here; tests that need shield cells in place tick afterwards, for
     * example through the 40 ticks in hold.
     */
    private static ShieldProjectorTileEntity rftools(BlockPos at, long energy) {
        Game.level.setBlock(at, BuiltInRegistries.BLOCK.get(ResourceLocation.fromNamespaceAndPath("rftoolsbuilder", "shield_projector")).defaultBlockState(), 3);
        ShieldProjectorTileEntity projector = (ShieldProjectorTileEntity) Game.level.getBlockEntity(at);
        projector.getEnergyStorage().setEnergy(energy);
        projector.setShieldActive(true);
        return projector;
    }

    /**
     * Accepts either mod's field block, so one check serves both kinds of projector.
     */
    private static boolean field(BlockPos at) {
        return Game.level.getBlockState(at).is(ForceFieldBlock.BLOCK) || Game.level.getBlockState(at).is(ShieldBlock.BLOCK);
    }

    private static Mob mob(EntityType<? extends Mob> type, double x, double z) {
        Mob mob = type.create(Game.level);
        mob.moveTo(x, 0, z, 0, 0);
        Game.level.addFreshEntity(mob);
        return mob;
    }

    /** The player at the spot looking along +z, the item in slot 0, ready to use it again. */
    private void hold(ItemStack stack, double x, double z) {
        player.getInventory().setItem(0, stack);
        player.moveTo(x, 0, z, 0, 0);
        // Forty ticks end any wait between uses and also give freshly placed projectors time to
        // raise their fields.
        for (int i = 0; i < 40; i++) Game.tick();
    }

    @Test
    void missileAndLaunchedRoundStopAtAnActiveField() {
        // A rocket at an MFFS field: it is taken at the face, with no blast.
        mffs(new BlockPos(8100, 2, 40), 5000);
        // The pig stands just outside the field face at z 37, off the flight line, so any blast at
        // the face would hurt it; full health shows none went off.
        Mob aside = mob(EntityType.PIG, 8102, 35.5);
        hold(new ItemStack(ModRegistry.ROCKET_LAUNCHER.get()), 8100.5, 15.5);
        // The launcher sits in slot 0 and its missile in slot 5, so the launcher has to find the
        // missile elsewhere in the inventory.
        player.getInventory().setItem(5, new ItemStack(ModRegistry.MISSILES.get(Warhead.CONVENTIONAL).get()));
        player.gameMode.useItem(player, Game.level, player.getMainHandItem(), InteractionHand.MAIN_HAND);
        // tearDown cleared the region, so the only missile found is the one just launched.
        MissileEntity missile = Game.level.getEntitiesOfClass(MissileEntity.class, REGION).get(0);
        for (int i = 0; i < 40 && !missile.isRemoved(); i++) Game.tick();
        assertTrue(missile.isRemoved());
        // z below 37 means the missile was taken before the row of field cells at z 37, not after
        // passing it.
        assertTrue(missile.getZ() < 37, "missile at " + missile.position());
        assertTrue(field(new BlockPos(8100, 1, 37)));
        assertEquals(aside.getMaxHealth(), aside.getHealth());

        // A rocket round at an RFTools shield goes off at the face; what the shield covers is unhurt.
        rftools(new BlockPos(8140, 2, 40), 50_000);
        // This pig is behind the face at z 37, inside what the shield covers.
        Mob inside = mob(EntityType.PIG, 8140.5, 38.5);
        hold(GunItem.loaded(Gun.RPG7), 8140.5, 15.5);
        PacketDistributor.sendToServer(new Net.Fire(0, Gun.RPG7, true));
        LaunchedRound round = Game.level.getEntitiesOfClass(LaunchedRound.class, REGION).get(0);
        // The loop stops as soon as the round is gone, with 20 ticks as the upper bound.
        for (int i = 0; i < 20 && !round.isRemoved(); i++) Game.tick();
        assertTrue(round.isRemoved());
        assertTrue(round.getZ() < 37, "round at " + round.position());
        assertTrue(field(new BlockPos(8140, 1, 37)));
        assertEquals(inside.getMaxHealth(), inside.getHealth());
    }

    @Test
    void blastsSpareWhatAFieldCovers() {
        ProjectorBlockEntity projector = mffs(new BlockPos(8100, 2, 100), 5000);
        Mob inside = mob(EntityType.PIG, 8100.5, 98.5);
        // Worked distances: the blast centre is at z 95.5, the open block's centre at 92.5 and the
        // covered block's at 98.5, each 3 blocks away, and the blast points +z toward the covered
        // one, so only the field can explain why the covered block survives.
        BlockPos covered = new BlockPos(8100, 0, 98), open = new BlockPos(8100, 0, 92);
        Game.level.setBlock(covered, Blocks.DIRT.defaultBlockState(), 3);
        Game.level.setBlock(open, Blocks.DIRT.defaultBlockState(), 3);
        Blasts.detonate(Game.level, Warhead.CONVENTIONAL, new Vec3(8100.5, 0.5, 95.5), new Vec3(0, 0, 1), null);
        assertTrue(Game.level.getBlockState(open).isAir());
        assertTrue(Game.level.getBlockState(covered).is(Blocks.DIRT));
        // Only shell cells at y 0 and above are checked.
        assertTrue(projector.shell().stream().filter(at -> at.getY() >= 0).allMatch(ShieldsTest::field));
        assertEquals(inside.getMaxHealth(), inside.getHealth());
    }

    @Test
    void empMissileBreachesAFieldForItsTimeAndTheFieldComesBack() {
        ProjectorBlockEntity projector = mffs(new BlockPos(8130, 2, 200), 9000);
        // The snapshot holds only shell cells that actually carried field after the first tick, so
        // cells that never held field are not later counted as holes.
        Set<BlockPos> shell = projector.shell().stream().filter(ShieldsTest::field).collect(Collectors.toSet());
        // A cruise launcher 30 blocks west, loaded by hand and sent at the projector from its screen.
        BlockPos launcher = new BlockPos(8100, 0, 200);
        Game.level.setBlockAndUpdate(launcher, ModRegistry.CRUISE_LAUNCHER.get().defaultBlockState());
        // Standing at z 203.5 with yaw 180 faces -z, toward the launcher at z 200; the hit is on
        // its south face, the side toward the player.
        player.moveTo(8100.5, 0, 203.5, 180, 0);
        player.getInventory().setItem(0, new ItemStack(ModRegistry.MISSILES.get(Warhead.EMP).get()));
        player.gameMode.useItemOn(player, Game.level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(launcher), Direction.SOUTH, launcher, false));
        // The launcher's settings carry the target as X, Y and Z, here the projector's own
        // position.
        CompoundTag settings = new CompoundTag();
        settings.putInt("X", 8130);
        settings.putInt("Y", 2);
        settings.putInt("Z", 200);
        PacketDistributor.sendToServer(new Net.SetMachine(launcher, settings, Machine.ACT));
        // The first loop waits up to 60 ticks for the launch, the second up to 100 ticks for the
        // flight to end.
        for (int i = 0; i < 60 && Game.level.getEntitiesOfClass(MissileEntity.class, REGION).isEmpty(); i++) Game.tick();
        MissileEntity missile = Game.level.getEntitiesOfClass(MissileEntity.class, REGION).get(0);
        for (int i = 0; i < 100 && !missile.isRemoved(); i++) Game.tick();
        assertTrue(missile.isRemoved());

        // Holes are the snapshot cells that no longer hold field after the EMP hit.
        List<BlockPos> holes = shell.stream().filter(at -> !field(at)).toList();
        assertFalse(holes.isEmpty());
        assertTrue(holes.size() <= 9, holes.toString());
        // Each hole must be recorded in the level's breach registry, not just missing.
        assertTrue(holes.stream().allMatch(ShieldBreaches.of(Game.level)::contains));
        // The pulse met the field before the hole opened, so the projector behind it was not jammed.
        assertFalse(Shields.isJammed(projector));
        // The loop runs BREACH_TICKS + 1 ticks, one past the breach time, so every breach has
        // expired.
        for (int i = 0; i <= Shields.BREACH_TICKS; i++) Game.tick();
        assertTrue(shell.stream().allMatch(ShieldsTest::field));
        for (BlockPos at : holes) {
            // Each reopened cell resolves back to the same projector and blocks again.
            assertSame(projector, Shields.projector(Game.level, at));
            assertTrue(Shields.blocks(Game.level, at));
        }
    }

    @Test
    void empJamsProjectorsUntilItsTimeRunsOut() {
        ProjectorBlockEntity mffs = mffs(new BlockPos(8100, 2, -40), 9000);
        ShieldProjectorTileEntity rf = rftools(new BlockPos(8140, 2, -40), 90_000);
        // Each checked cell lies 3 blocks off its projector along z.
        BlockPos cell = new BlockPos(8100, 1, -43), rfCell = new BlockPos(8140, 1, -43);
        assertTrue(Shields.active(mffs) && Shields.active(rf));
        // Each EMP goes off one block east of a projector, pointing down, close enough to jam it.
        Blasts.detonate(Game.level, Warhead.EMP, new Vec3(8101.5, 0.5, -40.5), new Vec3(0, -1, 0), null);
        Blasts.detonate(Game.level, Warhead.EMP, new Vec3(8141.5, 0.5, -40.5), new Vec3(0, -1, 0), null);
        assertTrue(Shields.isJammed(mffs) && Shields.isJammed(rf));
        assertFalse(Shields.active(mffs) || Shields.active(rf));
        assertFalse(field(cell) || field(rfCell));
        // The RFTools projector's own shield flag is switched off too, not only the state reported
        // by Shields.
        assertFalse(rf.isShieldActive());
        // What the projector mixins ask each tick: held while jammed, let go once the jam is over.
        assertTrue(Shields.holdProjector(mffs) && Shields.holdProjector(rf));
        for (int i = 0; i < Shields.EMP_TICKS; i++) Game.tick();
        assertFalse(Shields.holdProjector(mffs) || Shields.holdProjector(rf));
        assertFalse(Shields.isJammed(mffs));
        assertTrue(Shields.active(mffs));
    }

    @Test
    void orbitalStrikeDrainsAProjectorAndBreaksThroughWhenItFails() {
        // Radius 8 keeps the strike small; the finally block puts back 140 and clears all strikes,
        // so a failed assert leaves no config or strike behind for later tests.
        Config.ORBITAL_RADIUS.set(8);
        try {
            // Enough fortron to hold the strike off for about twenty ticks.
            ProjectorBlockEntity projector = mffs(new BlockPos(8150, 2, -100), 700 + 20 * 250);
            Mob sheltered = mob(EntityType.PIG, 8151.5, -98.5);
            // The player calls the strike from 30 blocks south of the projector.
            hold(new ItemStack(ModRegistry.ORBITAL_UPLINK.get()), 8150.5, -130.5);
            PacketDistributor.sendToServer(new Net.CallStrike(new Vec3(8150.5, 0, -99.5)));
            assertEquals("orbital.arsenal_of_weapons.ordered", player.messages.get(player.messages.size() - 1).getKey());
            // IMPACT + 1 ticks reach the strike's impact.
            for (int i = 0; i <= OrbitalStrike.IMPACT; i++) Game.tick();
            // Charge is sampled, one more tick runs, then it must have fallen by more than 0.02
            // while the pig still lives, showing the field is soaking up the strike.
            float charge = Shields.charge(projector);
            Game.tick();
            assertTrue(sheltered.isAlive());
            assertTrue(Shields.charge(projector) < charge - 0.02f);
            // Up to 400 ticks wait for the strike to finish; by then the drained field has failed
            // and the pig is gone.
            for (int i = 0; i < 400 && OrbitalStrike.busy(); i++) Game.tick();
            assertFalse(OrbitalStrike.busy());
            assertFalse(Shields.active(projector));
            assertFalse(sheltered.isAlive());
            assertTrue(player.messages.stream().anyMatch(m -> "orbital.arsenal_of_weapons.shield_failed".equals(m.getKey())));
            // The ground under the failed field was taken too.
            assertTrue(Game.level.getBlockState(new BlockPos(8151, -2, -99)).isAir());
        } finally {
            Config.ORBITAL_RADIUS.set(140);
            OrbitalStrike.clearAll();
        }
    }
}
