package dev.zenlara.weapons.missile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.core.Config;
import dev.zenlara.weapons.core.ModRegistry;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** Every warhead going off through Blasts, grouped by the kind of thing it does to blocks and mobs. */
class WarheadTest {
    private static final AABB REGION = new AABB(2990, -64, -400, 3610, 320, 400);

    @BeforeEach
    void setUp() {
        Game.start();
        // The player waits far off, out of every blast.
        Game.player.moveTo(3000.5, 0, 390.5, 0, 0);
    }

    @AfterEach
    void tearDown() {
        Game.level.getEntities((Entity) null, REGION, e -> !(e instanceof Player)).forEach(Entity::discard);
    }

    /** The client plays out the blast effects it was sent, so that they leave room for others'. */
    @AfterAll
    static void fadeOut() {
        for (int i = 0; i < 600; i++) Game.clientTick();
    }

    private static <T extends Mob> T mob(EntityType<T> type, double x, double z) {
        T mob = type.create(Game.level);
        mob.moveTo(x + 0.5, 0, z + 0.5, 0, 0);
        Game.level.addFreshEntity(mob);
        return mob;
    }

    /** Sets the warhead off on the ground at the spot, falling straight down, and lets the game run. */
    private static void blast(Warhead warhead, int x, int z, int ticks) {
        Blasts.detonate(Game.level, warhead, new Vec3(x + 0.5, 0, z + 0.5), new Vec3(0, -1, 0), null);
        for (int i = 0; i < ticks; i++) Game.tick();
    }

    private static boolean air(int x, int y, int z) {
        return Game.level.getBlockState(new BlockPos(x, y, z)).isAir();
    }

    private static int count(int x, int z, int reach, int low, int high, Predicate<BlockState> test) {
        int n = 0;
        for (BlockPos pos : BlockPos.betweenClosed(x - reach, low, z - reach, x + reach, high, z + reach))
            if (test.test(Game.level.getBlockState(pos))) n++;
        return n;
    }

    private static Predicate<BlockState> is(Block block) {
        return state -> state.is(block);
    }

    private static long thrown(Class<? extends Entity> type, int x, int z) {
        return Game.level.getEntitiesOfClass(type, new AABB(x, -10, z, x + 1, 20, z + 1).inflate(40),
                e -> e.getPersistentData().getBoolean("arsenal_warhead_fragment")).size();
    }

    @Test
    void blastsBreakTheGroundAndHurtMobs() {
        Mob pig = mob(EntityType.PIG, 3203, 200);
        blast(Warhead.CONVENTIONAL, 3200, 200, 0);
        assertTrue(pig.isDeadOrDying());
        assertTrue(air(3200, -1, 200) && air(3200, -2, 200));

        // Breaching digs a 3 by 3 shaft through the dirt into the first stone and stops there.
        pig = mob(EntityType.PIG, 3230, 200);
        blast(Warhead.BREACHING, 3230, 200, 0);
        assertTrue(air(3229, -4, 199) && air(3231, -4, 201));
        assertFalse(air(3230, -5, 200));
        assertTrue(pig.isDeadOrDying());

        // Thermobaric: a wide scorch, a crater cut over some ticks, then fires round it.
        pig = mob(EntityType.PIG, 3300, 200);
        blast(Warhead.THERMOBARIC, 3280, 200, 25);
        assertTrue(pig.getHealth() < pig.getMaxHealth() && pig.isAlive());
        assertTrue(air(3280, -10, 200));
        assertTrue(count(3280, 200, 22, -22, 6, is(Blocks.FIRE)) > 0);

        // The interceptor's small blast hurts and leaves the ground.
        pig = mob(EntityType.PIG, 3332, 200);
        blast(Warhead.ANTIBALLISTIC, 3330, 200, 0);
        assertTrue(pig.getHealth() < pig.getMaxHealth());
        assertFalse(air(3330, -1, 200));

        // Repulsive throws out what is round it, attractive pulls it in.
        pig = mob(EntityType.PIG, 3366, 200);
        blast(Warhead.REPULSIVE, 3360, 200, 0);
        assertTrue(pig.getDeltaMovement().x > 0.5);
        pig = mob(EntityType.PIG, 3396, 200);
        blast(Warhead.ATTRACTIVE, 3390, 200, 0);
        assertTrue(pig.getDeltaMovement().x < -0.5);
    }

    @Test
    void theLargestBlastsLeaveCratersFalloutAndRedMatter() {
        Mob pig = mob(EntityType.PIG, 3460, -150);
        Mob villager = mob(EntityType.VILLAGER, 3520, -150);
        blast(Warhead.NUCLEAR, 3450, -150, 100);
        assertTrue(pig.isDeadOrDying());
        assertTrue(air(3450, -25, -150));
        // Fallout: the villager outside the scorch turns, and the ground round the crater goes radioactive.
        assertTrue(villager.isRemoved());
        assertEquals(1, Game.level.getEntitiesOfClass(Mob.class, new AABB(3520, -5, -151, 3522, 5, -149),
                m -> m.getType() == EntityType.ZOMBIE_VILLAGER).size());
        assertTrue(count(3450, -150, 80, -3, -1, is(ModRegistry.RADIOACTIVE_DIRT.get())) > 10);

        // Red matter is left by its warhead; antimatter cuts through everything and erases it.
        blast(Warhead.REDMATTER, 3450, 150, 0);
        RedMatterEntity hole = Game.level.getEntitiesOfClass(RedMatterEntity.class, new AABB(3450, 0, 150, 3451, 4, 151)).get(0);
        pig = mob(EntityType.PIG, 3470, 150);
        blast(Warhead.ANTIMATTER, 3450, 150, 45);
        assertTrue(hole.isRemoved());
        assertTrue(pig.isDeadOrDying());
        assertTrue(air(3450, -35, 150));
        assertTrue(Game.level.getBlockState(new BlockPos(3450, -64, 150)).is(Blocks.BEDROCK));
    }

    @Test
    void fragmentWarheadsThrowPieces() {
        Mob pig = mob(EntityType.PIG, 3203, 260);
        blast(Warhead.SHRAPNEL, 3200, 260, 0);
        assertEquals(150, thrown(Arrow.class, 3200, 260));
        Game.tick();
        Game.tick();
        assertTrue(pig.getHealth() < pig.getMaxHealth());

        blast(Warhead.FRAGMENTATION, 3230, 260, 0);
        assertEquals(30, thrown(Fragment.class, 3230, 260));
        // Each piece blows up where it lands (and their blasts throw the others about).
        for (int i = 0; i < 300 && thrown(Fragment.class, 3230, 260) > 0; i++) Game.tick();
        assertEquals(0, thrown(Fragment.class, 3230, 260));
        assertTrue(count(3230, 260, 30, -3, -1, BlockState::isAir) > 30);

        blast(Warhead.ANVIL, 3270, 260, 0);
        assertTrue(thrown(FallingBlockEntity.class, 3270, 260) > 0);
        for (int i = 0; i < 100; i++) Game.tick();
        assertTrue(count(3270, 260, 15, -3, 4, is(Blocks.ANVIL)) > 0);
    }

    @Test
    void gasWarheadsPoisonWhatBreathesThem() {
        Mob[] pigs = new Mob[3];
        Warhead[] gases = {Warhead.DEBILITATION, Warhead.CHEMICAL, Warhead.CONTAGIOUS};
        for (int i = 0; i < 3; i++) {
            pigs[i] = mob(EntityType.PIG, 3204 + 30 * i, 420);
            blast(gases[i], 3200 + 30 * i, 420, 0);
        }
        // The cloud swells past the pigs, out of reach of the small burst.
        for (int i = 0; i < 25; i++) Game.tick();
        assertTrue(pigs[0].hasEffect(MobEffects.POISON) && pigs[0].hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        assertTrue(pigs[1].hasEffect(MobEffects.CONFUSION) && pigs[1].getHealth() < pigs[1].getMaxHealth());
        assertTrue(pigs[2].hasEffect(ModRegistry.CONTAGION) && pigs[2].hasEffect(MobEffects.BLINDNESS));
        for (Mob pig : pigs) assertTrue(pig.hasEffect(MobEffects.DIG_SLOWDOWN));
        assertFalse(air(3200, -1, 420));
    }

    @Test
    void heatAndColdWarheadsBurnAndFreeze() {
        Mob pig = mob(EntityType.PIG, 3304, 300);
        blast(Warhead.INCENDIARY, 3300, 300, 0);
        assertTrue(pig.isOnFire());
        assertTrue(count(3300, 300, 14, -10, 6, is(Blocks.FIRE)) > 0);

        // Exothermic jumps the day to the next morning, sets mobs alight and bakes the ground.
        long day = Game.level.getDayTime();
        Game.level.setDayTime(50_300);
        pig = mob(EntityType.PIG, 3210, -100);
        Game.level.setBlock(new BlockPos(3203, -1, -100), Blocks.ICE.defaultBlockState(), 3);
        blast(Warhead.EXOTHERMIC, 3200, -100, 0);
        assertEquals(73_000, Game.level.getDayTime());
        assertTrue(pig.isOnFire());
        for (int i = 0; i < 30; i++) Game.tick();
        assertTrue(count(3200, -100, 8, -3, -1, is(Blocks.NETHERRACK)) > 20);
        assertTrue(Game.level.getBlockState(new BlockPos(3203, -1, -100)).isAir(), "the ice boils away");

        // Endothermic jumps to the next night, freezes mobs, snows on the ground and turns water to ice.
        Game.level.setDayTime(50_300);
        Game.level.setBlock(new BlockPos(3303, -1, -100), Blocks.WATER.defaultBlockState(), 3);
        pig = mob(EntityType.PIG, 3310, -100);
        blast(Warhead.ENDOTHERMIC, 3300, -100, 0);
        assertEquals(86_000, Game.level.getDayTime());
        assertTrue(pig.getTicksFrozen() > pig.getTicksRequiredToFreeze() && pig.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
        for (int i = 0; i < 30; i++) Game.tick();
        assertTrue(Game.level.getBlockState(new BlockPos(3303, -1, -100)).is(Blocks.ICE));
        assertTrue(count(3300, -100, 8, 0, 0, is(Blocks.SNOW)) > 20);
        Game.level.setDayTime(day);
    }

    @Test
    void fieldWarheadsShakeJamLiftAndScatter() {
        Mob pig = mob(EntityType.PIG, 3205, -200);
        blast(Warhead.SONIC, 3200, -200, 10);
        assertTrue(pig.getMaxHealth() - pig.getHealth() >= 10);
        assertTrue(air(3200, -2, -200));

        // The pulse knocks a flying missile out of the air and charges a creeper.
        MissileEntity missile = MissileEntity.straight(Game.level, Warhead.CONVENTIONAL, new Vec3(3250, 30, -190),
                new Vec3(1, 0, 0), 1, null, 100, 0, null);
        Game.level.addFreshEntity(missile);
        Game.tick();
        assertTrue(missile.flying());
        Creeper creeper = mob(EntityType.CREEPER, 3255, -200);
        blast(Warhead.EMP, 3250, -200, 0);
        assertFalse(missile.flying());
        assertTrue(creeper.isPowered());

        pig = mob(EntityType.PIG, 3360, -200);
        blast(Warhead.ANTIGRAVITY, 3350, -200, 2);
        assertTrue(pig.hasEffect(MobEffects.LEVITATION));
        assertTrue(thrown(FallingBlockEntity.class, 3350, -200) > 0);

        // The rift lets out endermen and throws the rest far off.
        pig = mob(EntityType.PIG, 3455, -250);
        blast(Warhead.ENDER, 3450, -250, 10);
        assertTrue(Game.level.getEntitiesOfClass(EnderMan.class, new AABB(3450, 0, -250, 3451, 2, -249).inflate(4)).size() > 0);
        assertTrue(pig.position().distanceTo(new Vec3(3455.5, 0, -249.5)) > 3);
    }

    @Test
    void withBlockBreakingOffTheGroundStaysWhole() {
        Config.MISSILES_BREAK_BLOCKS.set(false);
        try {
            Mob pig = mob(EntityType.PIG, 3503, 300);
            blast(Warhead.CONVENTIONAL, 3500, 300, 0);
            assertTrue(pig.isDeadOrDying());
            blast(Warhead.SONIC, 3530, 300, 10);
            blast(Warhead.EXOTHERMIC, 3560, 300, 30);
            for (int x : new int[] {3500, 3530, 3560})
                assertEquals(0, count(x, 300, 6, -3, -1, state -> !state.is(Blocks.DIRT)));
        } finally {
            Config.MISSILES_BREAK_BLOCKS.set(true);
        }
    }
}
