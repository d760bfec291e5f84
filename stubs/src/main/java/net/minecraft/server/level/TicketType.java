// A stand-in for Minecraft's net.minecraft.server.level.TicketType, written for this mod's tests; not Minecraft itself.
package net.minecraft.server.level;

import java.util.Comparator;

/** A kind of chunk ticket; tickets of a kind with a timeout lapse that many ticks after they were last added. */
public class TicketType<T> {
    private final String name;
    private final long timeout;

    private TicketType(String name, long timeout) { this.name = name; this.timeout = timeout; }

    public static <T> TicketType<T> create(String name, Comparator<T> comparator, int timeout) { return new TicketType<>(name, timeout); }

    public long timeout() { return timeout; }
    @Override public String toString() { return name; }
}
