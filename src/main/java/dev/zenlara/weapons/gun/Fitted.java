package dev.zenlara.weapons.gun;

import com.mojang.serialization.Codec;

import dev.zenlara.weapons.core.ModRegistry;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * What is fitted to a gun: at most one {@link Attachment <i>piece</i>} per {@link Mount mount}. An
 * immutable value, stored as the {@link ModRegistry#FITTED <tt>fitted</tt>} component on the item.
 *
 * <p>An item WITHOUT the component reads as its gun's standard fit, so the component is only written
 * when the fit is changed.
 */
public final class Fitted {
    public static final Fitted NONE = new Fitted(List.of());

    /**
     * The EnumMap keeps pieces in mount order, which fixes the order of list(), toString and the
     * saved list.
     */
    private final Map<Mount, Attachment> at = new EnumMap<>(Mount.class);

    public Fitted(List<Attachment> attachments) {
        for (Attachment a : attachments) {
            // A later piece for the same mount replaces an earlier one, so [RED_DOT, PRISM] keeps
            // only PRISM.
            at.put(a.mount, a);
        }
    }

    /** The fitted pieces: the item's own, else its gun's standard fit, else {@link #NONE}. */
    public static Fitted of(ItemStack stack) {
        // Having the component counts even when it is empty: an emptied gun stays empty and does
        // not fall back to the standard fit.
        Fitted own = stack.get(ModRegistry.FITTED.get());
        if (own != null) {
            return own;
        }
        // A stack that is not a gun reads as nothing fitted.
        return stack.getItem() instanceof GunItem gun ? gun.gun.fit().standard() : NONE;
    }

    public static void set(ItemStack stack, Fitted fitted) {
        stack.set(ModRegistry.FITTED.get(), fitted);
    }

    @Nullable
    public Attachment get(Mount mount) {
        return at.get(mount);
    }

    public boolean has(Attachment attachment) {
        return at.get(attachment.mount) == attachment;
    }

    /** This {@code attachment} in its mount, removing whatever was there. */
    public Fitted with(Attachment attachment) {
        // This builds a new value and leaves this one unchanged; with() and without() never alter
        // a Fitted.
        List<Attachment> next = new ArrayList<>(list());
        next.removeIf(a -> a.mount == attachment.mount);
        next.add(attachment);
        return new Fitted(next);
    }

    /** This mount empty. */
    public Fitted without(Mount mount) {
        List<Attachment> next = new ArrayList<>(list());
        next.removeIf(a -> a.mount == mount);
        return new Fitted(next);
    }

    public List<Attachment> list() {
        // The returned list is a snapshot in mount order and cannot be modified.
        return Collections.unmodifiableList(new ArrayList<>(at.values()));
    }

    public boolean isEmpty() {
        return at.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Fitted f && f.at.equals(at);
    }

    @Override
    public int hashCode() {
        return at.hashCode();
    }

    @Override
    public String toString() {
        return "Fitted" + at.values();
    }

    public static final Codec<Fitted> CODEC = Attachment.CODEC.listOf().xmap(Fitted::new, Fitted::list);
    /**
     * At most 16 entries are sent over the network.
     */
    public static final StreamCodec<ByteBuf, Fitted> STREAM_CODEC =
            Attachment.STREAM_CODEC.apply(ByteBufCodecs.list(16)).map(Fitted::new, Fitted::list);
}
