// A stand-in for Minecraft's net.minecraft.server.MinecraftServer, written for this mod's tests; not Minecraft itself.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import net.minecraft.server.players.PlayerList;

public class MinecraftServer implements Executor {
    private final PlayerList players = new PlayerList();
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

    public PlayerList getPlayerList() { return players; }
    @Override public synchronized void execute(Runnable task) { tasks.add(task); }

    /**
     * Queued tasks run only when called, not on a server thread.
     */
    public void runTasks() {
        Runnable r;
        while ((r = poll()) != null) r.run();
    }

    private synchronized Runnable poll() { return tasks.poll(); }
}
