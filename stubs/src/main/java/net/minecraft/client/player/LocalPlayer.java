// A stand-in for Minecraft's net.minecraft.client.player.LocalPlayer, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import standin.Game;

public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener connection = new ClientPacketListener();
    public Input input = new Input();

    /** The client's copy of the server's player (same profile), or a lone player when there is no server. */
    public LocalPlayer(ClientLevel level) {
        super(level, Game.player != null ? Game.player.getGameProfile() : new GameProfile(UUID.randomUUID(), "Player"));
        if (Game.player != null) setId(Game.player.getId());
    }

    /** Closes the menu on this side and tells the server. */
    public void closeContainer() {
        clientSideCloseContainer();
        if (Game.player != null) Game.player.doCloseContainer();
    }
    public void clientSideCloseContainer() {
        doCloseContainer();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == this && mc.screen != null) mc.setScreen(null);
    }
}
