package dev.zenlara.weapons.missile;

import java.util.function.Supplier;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.block.Block;

/**
 * Ground turned radioactive by a nuclear blast: dirt or stone that counts toward the exposure of
 * whoever stands near it (see {@link Radiation}) and poisons a player standing on it. Its
 * counterpart is the ordinary block it is the radioactive form of, read once when it is built.
 */
public class RadioactiveBlock extends Block {
    /** Poison length in ticks; it outlasts the 20-tick gap between Radiation's updates. */
    private static final int POISON = 60;

    private final Block counterpart;

    public RadioactiveBlock(Supplier<Block> counterpart, Properties properties) {
        super(properties);
        this.counterpart = counterpart.get();
    }

    /** Called for a player standing right on a radioactive block. */
    static void poison(ServerPlayer player) {
        // Creative and spectator players are spared, as they are from the dose.
        if (player.isCreative() || player.isSpectator()) return;
        player.addEffect(new MobEffectInstance(MobEffects.POISON, POISON, 0));
    }
}
