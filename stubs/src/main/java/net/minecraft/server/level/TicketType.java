// A stand-in for Minecraft's net.minecraft.server.level.TicketType, written for this mod's tests; not Minecraft itself.
package net.minecraft.server.level;

import java.util.Comparator;

/** A kind of chunk ticket; tickets of a kind with a timeout lapse that many ticks after they were last added. */
public class TicketType<T> {
    private final String name;
    private final Comparator<T> comparator;
    private final long timeout;

    private TicketType(String name, Comparator<T> comparator, long timeout) { this.name = name; this.comparator = comparator; this.timeout = timeout; }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator, int timeout) { return new TicketType<>(name, comparator, timeout); }
    public static <T> TicketType<T> create(String name, Comparator<T> comparator) { return new TicketType<>(name, comparator, 0); }

    public long timeout() { return timeout; }
    @Override public String toString() { return name; }
}
