/*
 * Checks the sphere a red matter warhead leaves behind: drop fires a missile straight down onto a
 * spot and returns the first RedMatterEntity within 4 blocks of it, then the tests tick the game
 * and compare its size and the count of non-air blocks around it. clear runs before and after each
 * test, switching block breaking back on and discarding every entity but the player in the x 6400
 * to 6600, z 400 to 600 box, so spheres and pigs never carry over.
 */
package dev.zenlara.weapons.missile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.core.Config;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** Red matter from its warhead: it pulls things in, takes what reaches its core, eats the ground, grows, and starved, fades away. */
class RedMatterTest {
    @BeforeEach
    void setUp() {
        Game.start();
        Game.player.getInventory().clearContent();
        Game.player.moveTo(6400.5, 0, 300.5, 0, 0);
        clear();
    }

    @AfterEach
    void clear() {
        Config.MISSILES_BREAK_BLOCKS.set(true);
        Game.level.getEntities((Entity) null, new AABB(6400, -64, 400, 6600, 100, 600), e -> e != Game.player).forEach(Entity::discard);
    }

    /** Drops a red matter missile onto the ground at x, z and returns the sphere it leaves. */
    private static RedMatterEntity drop(int x, int z) {
        Vec3 ground = new Vec3(x + 0.5, 0, z + 0.5);
        Game.level.addFreshEntity(MissileEntity.straight(Game.level, Warhead.REDMATTER, ground.add(0, 12, 0), new Vec3(0, -1, 0), 2, ground, 0, 0, null));
        for (int i = 0; i < 8; i++) Game.tick();
        // get(0) throws if no sphere has formed within 4 blocks after 8 ticks.
        return Game.level.getEntitiesOfClass(RedMatterEntity.class, new AABB(ground, ground).inflate(4)).get(0);
    }

    private static <T extends Entity> T spawn(T entity, Vec3 at) {
        entity.moveTo(at.x, at.y, at.z, 0, 0);
        Game.level.addFreshEntity(entity);
        return entity;
    }

    /**
     * Counts non-air blocks in the cube of side 2r+1 round the centre, so r 6 covers 13 cubed, or
     * 2197 blocks.
     */
    private static int solid(Vec3 centre, int r) {
        int count = 0;
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(centre).offset(-r, -r, -r), BlockPos.containing(centre).offset(r, r, r)))
            if (!Game.level.getBlockState(pos).isAir()) count++;
        return count;
    }

    @Test
    void redMatterPullsTakesWhatReachesItsCoreEatsTheGroundAndGrows() {
        RedMatterEntity hole = drop(6500, 500);
        Vec3 core = hole.position();
        Mob far = spawn(EntityType.PIG.create(Game.level), core.add(6, 0, 0));
        // The close pig sits 0.4 below the core and the diamond right on it, while the far pig 6
        // blocks out should only be drawn closer.
        Mob close = spawn(EntityType.PIG.create(Game.level), core.add(0, -0.4, 0));
        ItemEntity item = spawn(new ItemEntity(Game.level, 0, 0, 0, new ItemStack(Items.DIAMOND)), core);
        int ground = solid(core, 6);
        double before = far.position().distanceTo(core);
        Game.tick();
        assertTrue(item.isRemoved());
        assertTrue(close.isDeadOrDying());
        assertTrue(far.position().distanceTo(core) < before);
        assertTrue(solid(core, 6) < ground);
        float size = hole.size();
        // Starved, it stays at 4, as the second test shows, so anything above 4 after one tick
        // came from feeding.
        assertTrue(size > 4);
        // The loop stops at 17.99, within the 0.01 tolerance checked below; the cap of 100 ticks
        // ends it if growth stalls.
        for (int i = 0; i < 100 && hole.size() < 17.99f; i++) Game.tick();
        // It grows while it feeds, up to 18 (synced in steps over 0.01); the client's copy follows its size.
        assertEquals(18f, hole.size(), 0.01f);
        assertEquals(hole.size(), ((RedMatterEntity) Minecraft.getInstance().level.getEntity(hole.getId())).size());
        assertFalse(hole.isRemoved());
    }

    @Test
    void withBreakingOffItEatsNothingAndFadesOnceStarved() {
        Config.MISSILES_BREAK_BLOCKS.set(false);
        RedMatterEntity hole = drop(6450, 560);
        int ground = solid(hole.position(), 8);
        for (int i = 0; i < 150; i++) Game.tick();
        assertEquals(ground, solid(hole.position(), 8));
        assertEquals(4f, hole.size());
        int ticks = 0;
        // Counts the ticks after the first 150, capped at 400 so a sphere that never fades fails
        // instead of hanging.
        while (!hole.isRemoved() && ticks < 400) { Game.tick(); ticks++; }
        assertTrue(hole.isRemoved());
        // Fed for 200 ticks, then 1% smaller a tick until under 1: about 138 ticks more.
        assertTrue(ticks > 150 && ticks < 250, "faded after " + ticks);
        // An explosion sound must have played at the sphere's x where it vanished.
        assertTrue(Game.level.sounds.stream().anyMatch(s -> s.sound() == SoundEvents.GENERIC_EXPLODE.value() && s.x() == hole.getX()));
    }
}
