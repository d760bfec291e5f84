package dev.zenlara.weapons.range;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.netty.buffer.ByteBuf;

import java.util.List;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The face printed on a {@link PaperTargetItem}. The holes shot into a card are stored as a data
 * component on the item.
 */
public enum PaperFace {
  /**
   * The id strings are fixed per constant; other code may look faces up by them, so renaming one
   * can break that lookup.
   */
  BULLSEYE("bullseye_target", 0.55f, 0.55f),
  SILHOUETTE("silhouette_target", 0.58f, 0.89f);

  /** Id of this face. */
  public final String id;
  /** Card dimensions. */
  public final float width, height;

  PaperFace(String id, float width, float height) {
    this.id = id;
    this.width = width;
    this.height = height;
  }

  /**
   * One hole on the card: its position and its size.
   */
  public record Hole(float x, float y, float size) {
    /**
     * These field names are the saved keys, so renaming one breaks holes already stored on items.
     */
    public static final Codec<Hole> CODEC = RecordCodecBuilder.create(builder -> builder.group(
        Codec.FLOAT.fieldOf("x").forGetter(Hole::x),
        Codec.FLOAT.fieldOf("y").forGetter(Hole::y),
        Codec.FLOAT.fieldOf("size").forGetter(Hole::size))
      .apply(builder, Hole::new));

    /**
     * Fields are written and read in this order on both sides; reordering breaks network sync.
     */
    public static final StreamCodec<ByteBuf, Hole> STREAM_CODEC = StreamCodec.composite(
      ByteBufCodecs.FLOAT, Hole::x,
      ByteBufCodecs.FLOAT, Hole::y,
      ByteBufCodecs.FLOAT, Hole::size,
      Hole::new
    );

    public static final Codec<List<Hole>> LIST_CODEC = CODEC.listOf();
    /**
     * A list longer than MOST_HOLES fails to encode or decode, which is why punch trims to it.
     */
    public static final StreamCodec<ByteBuf, List<Hole>> LIST_STREAM_CODEC =
      STREAM_CODEC.apply(ByteBufCodecs.list(MOST_HOLES));
  }

  /**
   * Most holes one card keeps; the oldest drop off first. The network codec is capped to match.
   */
  public static final int MOST_HOLES = 400;
}
