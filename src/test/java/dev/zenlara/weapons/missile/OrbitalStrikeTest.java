/*
 * Tests the orbital uplink from the moment a strike is called until it has cleared the ground.
 * stand() gives the player an uplink and matches the server and client players' pose. call() sends
 * the CallStrike payload directly and returns the translation key of the last message. The strike
 * radius is lowered to RADIUS for each test, and tearDown restores the settings, clears any strike
 * and removes leftover entities. Otherwise one test's strike, busy state or config would carry
 * into the next.
 */
package dev.zenlara.weapons.missile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.core.Config;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.net.Net;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** The orbital uplink: aiming and calling a strike, each refusal, and the strike erasing, throwing and clearing to bedrock. */
class OrbitalStrikeTest {
    /**
     * A radius smaller than the 140 restored in tearDown keeps the sampled area small.
     */
    private static final int RADIUS = 16;
    /**
     * A spot far from the other tests' coordinates, so the cleared area and the crater do not
     * overlap theirs.
     */
    private static final Vec3 TARGET = new Vec3(6350.5, 0, 150.5);
    private ServerPlayer player;

    @BeforeEach
    void setUp() {
        Game.start();
        player = Game.player;
        player.getInventory().clearContent();
        player.getAbilities().instabuild = false;
        Config.ORBITAL_RADIUS.set(RADIUS);
    }

    @AfterEach
    void tearDown() {
        Config.ORBITAL_RADIUS.set(140);
        Config.ORBITAL_ENABLED.set(true);
        OrbitalStrike.clearAll();
        player.getInventory().clearContent();
        // The box reaches 400 blocks up and down, because thrown mobs and items can end up high
        // above the target.
        Game.level.getEntities((Entity) null, new AABB(TARGET, TARGET).inflate(40, 400, 40), e -> e != player).forEach(Entity::discard);
    }

    /** Stands both sides' player at x, z facing +z at the given pitch, holding an uplink. */
    private void stand(double x, double z, float pitch) {
        // Puts the uplink in whatever slot is selected, so it becomes the main-hand item.
        player.getInventory().setItem(player.getInventory().selected, new ItemStack(ModRegistry.ORBITAL_UPLINK.get()));
        player.moveTo(x, 0, z, 0, pitch);
        Game.tick();
        // The client player is moved too, because aiming with the uplink happens on the client.
        Minecraft.getInstance().player.moveTo(x, 0, z, 0, pitch);
    }

    private String call(Vec3 at) {
        PacketDistributor.sendToServer(new Net.CallStrike(at));
        // Returns the translation key, not the text, so the checks do not depend on language
        // files.
        return player.messages.get(player.messages.size() - 1).getKey();
    }

    private static Mob pig(double dx) {
        Mob pig = EntityType.PIG.create(Game.level);
        // Spawns the pig dx blocks east of the target, at ground height y 0.
        pig.moveTo(TARGET.x + dx, 0, TARGET.z, 0, 0);
        Game.level.addFreshEntity(pig);
        return pig;
    }

    @Test
    void uplinkAimedAtTheGroundOrdersAStrikeThatErasesThrowsAndClearsToBedrock() {
        // From 40 blocks south, the look ray meets the ground at the target.
        stand(TARGET.x, TARGET.z - 40, (float) Math.toDegrees(Math.atan2(1.62, 40)));
        Game.clientTick();
        LocalPlayer local = Minecraft.getInstance().player;
        Minecraft.getInstance().gameMode.useItem(local, InteractionHand.MAIN_HAND);
        assertEquals("orbital.arsenal_of_weapons.ordered", player.messages.get(player.messages.size() - 1).getKey());
        // Ordering a strike uses up the uplink.
        assertTrue(player.getMainHandItem().isEmpty());
        // The Orbital payload sent to clients carries the radius and the impact point.
        Net.Orbital shown = assertInstanceOf(Net.Orbital.class, PacketDistributor.DELIVERED.get(PacketDistributor.DELIVERED.size() - 1));
        assertEquals(RADIUS, shown.radius());
        assertEquals(TARGET.x, shown.at().x, 0.01);
        assertEquals(TARGET.z, shown.at().z, 0.01);
        // Only one strike at a time.
        stand(TARGET.x, TARGET.z - 40, 0);
        assertEquals("orbital.arsenal_of_weapons.busy", call(TARGET));
        // A busy refusal leaves the uplink in the player's hand.
        assertFalse(player.getMainHandItem().isEmpty());

        // One pig stands 5 blocks in, well inside the radius; the other stands 6 blocks beyond the
        // 16-block radius, in the outer ring.
        Mob inside = pig(5), ring = pig(RADIUS + 6);
        ItemEntity item = new ItemEntity(Game.level, TARGET.x - 3, 0, TARGET.z, new ItemStack(Items.DIAMOND));
        Game.level.addFreshEntity(item);
        // A home point of interest 20 blocks under the surface, to check that the strike also
        // removes points of interest.
        BlockPos home = BlockPos.containing(TARGET).offset(2, -20, 2);
        Game.level.getPoiManager().add(home, "minecraft:home");
        // The strike lands on its 141st tick; stand() above ran one.
        for (int i = 1; i < OrbitalStrike.IMPACT; i++) Game.tick();
        // One tick before impact the inner pig is still alive.
        assertTrue(inside.isAlive());
        Game.tick();
        assertFalse(inside.isAlive());
        assertTrue(inside.getLastDamageSource().is(OrbitalStrike.ERASED));
        assertTrue(item.isRemoved());
        // A quarter of the way through the ring: hurt and thrown outward and up.
        assertTrue(ring.isAlive() && ring.getHealth() < ring.getMaxHealth(), ring.isAlive() + " " + ring.getHealth() + " " + ring.getMaxHealth() + " " + ring.position());
        assertTrue(ring.getDeltaMovement().x > 0.5 && ring.getDeltaMovement().y > 0.2, ring.getDeltaMovement() + "");

        // Waits, up to 400 ticks, until the strike reports that it is no longer busy.
        for (int i = 0; i < 400 && OrbitalStrike.busy(); i++) Game.tick();
        assertFalse(OrbitalStrike.busy());
        // Samples columns every 4 blocks along the x axis across the full diameter.
        for (int dx = -RADIUS; dx <= RADIUS; dx += 4) {
            int x = Mth.floor(TARGET.x) + dx, z = Mth.floor(TARGET.z);
            assertEquals(Blocks.BEDROCK, Game.level.getBlockState(new BlockPos(x, -64, z)).getBlock());
            // Every block from y -63 up to y -1 must be air, leaving only the bedrock at y -64.
            for (int y = -63; y < 0; y++) assertTrue(Game.level.getBlockState(new BlockPos(x, y, z)).isAir(), x + " " + y);
            assertEquals(-63, Game.level.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z));
            // Sky light reaching full level 15 at the bottom shows that lighting was updated for
            // the cleared column.
            assertEquals(15, Game.level.getBrightness(LightLayer.SKY, new BlockPos(x, -63, z)));
            // The client's copy of the level must show the cleared column as well.
            assertTrue(Minecraft.getInstance().level.getBlockState(new BlockPos(x, -30, z)).isAir());
        }
        // Two blocks beyond the radius, the ground just under the surface is untouched dirt.
        assertEquals(Blocks.DIRT, Game.level.getBlockState(BlockPos.containing(TARGET).offset(RADIUS + 2, -1, 0)).getBlock());
        // The home placed deep in the crater is gone from the chunk's points of interest.
        assertEquals(0, Game.level.getPoiManager().getInChunk(t -> true, new net.minecraft.world.level.ChunkPos(home),
                net.minecraft.world.entity.ai.village.poi.PoiManager.Occupancy.ANY).count());
    }

    @Test
    void refusedWhenDisabledWithoutSkyOutOfReachOrTooClose() {
        stand(TARGET.x, TARGET.z - 40, 0);
        Config.ORBITAL_ENABLED.set(false);
        assertEquals("orbital.arsenal_of_weapons.disabled", call(TARGET));
        Config.ORBITAL_ENABLED.set(true);
        ServerLevel overworld = Game.level;
        // A nether level stands in for a dimension without a sky. The finally block puts the
        // player back even if the check fails.
        player.setLevel(new ServerLevel(Game.server, Level.NETHER));
        try {
            assertEquals("orbital.arsenal_of_weapons.no_sky", call(TARGET));
        } finally {
            player.setLevel(overworld);
        }
        // A target 600 blocks away is beyond reach.
        assertEquals("orbital.arsenal_of_weapons.out_of_reach", call(TARGET.add(0, 0, 600)));
        // From 40 blocks south, a target 15 blocks nearer is 25 blocks from the player. That is
        // closer than RADIUS + 12 = 28, and the message states this 28.
        assertEquals("orbital.arsenal_of_weapons.too_close", call(TARGET.add(0, 0, -15)));
        assertTrue(player.messages.get(player.messages.size() - 1).getString().contains(" " + (RADIUS + 12) + " "));
        assertFalse(player.getMainHandItem().isEmpty());
        // None of the refused calls uses up the uplink or starts a strike.
        assertFalse(OrbitalStrike.busy());
    }
}
