package dev.zenlara.weapons.gun;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The ammunition a gun is loaded with.
 */
public enum Round {
    STANDARD("standard", 1.0f, 0xFFFFB040),
    EXPLOSIVE("explosive", 0.65f, 0xFFFF5A36),
    INCENDIARY("incendiary", 0.65f, 0xFFFFE04A),
    STUN("stun", 0.65f, 0xFF5CB8FF);

    /** The serialized id of this load, also used for its name suffix. */
    public final String id;

    /** The power factor of this load. */
    public final float power;

    /** The colour this load is shown in (ARGB). */
    public final int colour;

    Round(String id, float power, int colour) {
        this.id = id;
        this.power = power;
        this.colour = colour;
    }

    /** The name suffix for this load; empty for the standard load. */
    public String suffix() {
        // For example, EXPLOSIVE gives "_explosive".
        return this == STANDARD ? "" : "_" + id;
    }

    /**
     * An unknown id decodes to STANDARD instead of failing.
     */
    public static final Codec<Round> CODEC = Codec.STRING
            .xmap(Round::named, round -> round.id);

    /**
     * The ordinal goes on the wire, so reordering constants changes its meaning. Out-of-range
     * values wrap, so 5 reads as EXPLOSIVE and -1 as STUN.
     */
    public static final StreamCodec<ByteBuf, Round> STREAM_CODEC = ByteBufCodecs.VAR_INT
            .map(i -> values()[Math.floorMod(i, values().length)], Enum::ordinal);

    private static Round named(String id) {
        for (Round round : values()) {
            if (round.id.equals(id)) return round;
        }
        return STANDARD;
    }
}
