/*
 * Tests the contagion effect that a contagious warhead leaves behind, using pigs and a villager
 * spawned near AT. Each test starts from a fresh game with the area around AT cleared, so entities
 * from other tests do not interfere. The first test fires a missile and watches the effect spread,
 * its duration and its damage. The second adds the effect by hand to a weak villager and checks
 * that the villager turns and that a nearby pig is not infected.
 */
package dev.zenlara.weapons.missile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.core.ModRegistry;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** The contagion a contagious warhead leaves: it hurts, passes on to a mob close by, and turns a weak villager. */
class ContagionTest {
    /**
     * A spot far from the other tests' coordinates, so the cleared area holds only this test's
     * entities.
     */
    private static final Vec3 AT = new Vec3(6550.5, 0, 60.5);

    @BeforeEach
    void setUp() {
        Game.start();
        Game.player.getInventory().clearContent();
        Game.player.moveTo(6550.5, 0, 0.5, 0, 0);
        clear();
    }

    @AfterEach
    void clear() {
        // Removes every entity except the player within 30 blocks of AT. setUp also calls this, so
        // a test starts clean even after a failed run.
        Game.level.getEntities((Entity) null, new AABB(AT, AT).inflate(30), e -> e != Game.player).forEach(Entity::discard);
    }

    private static <T extends Mob> T spawn(EntityType<T> type, Vec3 at) {
        T mob = type.create(Game.level);
        mob.moveTo(at.x, at.y, at.z, 0, 0);
        Game.level.addFreshEntity(mob);
        return mob;
    }

    @Test
    void contagiousBlastInfectsAMobThatHurtsAndPassesItToAnotherCloseBy() {
        // The first pig stands inside the gas cloud (radius 10), the second just outside it but next to the first.
        Mob sick = spawn(EntityType.PIG, AT.add(8, 0, 0));
        Mob near = spawn(EntityType.PIG, AT.add(10.5, 0, 0));
        Game.level.addFreshEntity(MissileEntity.straight(Game.level, Warhead.CONTAGIOUS, AT.add(0, 12, 0), new Vec3(0, -1, 0), 2, AT, 0, 0, null));
        // Ticks until the second pig catches the effect, giving up after 60 ticks. If it never
        // catches it, caught is null and the duration check fails.
        for (int i = 0; i < 60 && !near.hasEffect(ModRegistry.CONTAGION); i++) Game.tick();
        MobEffectInstance first = sick.getEffect(ModRegistry.CONTAGION);
        MobEffectInstance caught = near.getEffect(ModRegistry.CONTAGION);
        // The copy gets half of the time the first one had left when it spread.
        assertEquals(first.getDuration() / 2, caught.getDuration(), 1);
        assertEquals(0, caught.getAmplifier());
        float health = near.getHealth();
        for (int i = 0; i < 40; i++) Game.tick();
        // Forty ticks of an amplifier-0 copy cost exactly 1 health.
        assertEquals(health - 1, near.getHealth());
        assertTrue(near.getLastDamageSource().is(net.minecraft.world.damagesource.DamageTypes.MAGIC));
    }

    @Test
    void aShortCopySpreadsNoFurtherAndAWeakVillagerTurns() {
        Mob villager = spawn(EntityType.VILLAGER, AT);
        Mob pig = spawn(EntityType.PIG, AT.add(1.5, 0, 0));
        villager.setHealth(5);
        // An 80-tick effect counts as a short copy here, one that passes on to no one.
        villager.addEffect(new MobEffectInstance(ModRegistry.CONTAGION, 80, 0));
        Game.tick();
        // One tick is enough for the infected villager at 5 health to be removed and replaced.
        assertTrue(villager.isRemoved());
        List<Mob> turned = Game.level.getEntitiesOfClass(Mob.class, new AABB(AT, AT).inflate(1), m -> m.getType() == EntityType.ZOMBIE_VILLAGER);
        assertEquals(1, turned.size());
        // The pig stands 1.5 blocks away, yet the short copy does not pass on to it.
        assertFalse(pig.hasEffect(ModRegistry.CONTAGION));
    }
}
