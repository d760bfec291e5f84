package dev.zenlara.weapons.missile;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ground turned radioactive by a nuclear blast: dirt or stone that counts toward the exposure of
 * whoever stands near it (see {@link Radiation}) and poisons a player standing on it. Over time it
 * decays back into the block it was made from, its counterpart.
 */
public class RadioactiveBlock extends Block {
    /** One random tick in this many turns the block back into its counterpart. */
    private static final int DECAY = 20;
    /** Poison length in ticks; it outlasts the 20-tick gap between Radiation's updates. */
    private static final int POISON = 60;

    private final Supplier<Block> counterpart;

    public RadioactiveBlock(Supplier<Block> counterpart, Properties properties) {
        super(properties);
        this.counterpart = counterpart;
    }

    /** The ordinary block this one decays back into. */
    public Block counterpart() {
        return counterpart.get();
    }

    @Override
    public boolean isRandomlyTicking(BlockState state) {
        return true;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (random.nextInt(DECAY) == 0) level.setBlock(pos, counterpart().defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Called for a player standing right on a radioactive block. */
    static void poison(ServerPlayer player) {
        // Creative and spectator players are spared, as they are from the dose.
        if (player.isCreative() || player.isSpectator()) return;
        player.addEffect(new MobEffectInstance(MobEffects.POISON, POISON, 0));
    }
}
