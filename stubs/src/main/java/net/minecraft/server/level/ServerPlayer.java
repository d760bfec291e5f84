// A stand-in for Minecraft's net.minecraft.server.level.ServerPlayer, written for this mod's tests; not Minecraft itself.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.attachment.AttachmentType;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        // The server argument is ignored; the UUID is built the way the game builds an offline
        // player's, a name-based UUID of "OfflinePlayer:" plus the name.
        super(level, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Plays through the level, so every player near the spot hears it, unlike the game, which
        // sends the sound to this player alone.
        level().playSound(null, getX(), getY(), getZ(), sound, source, volume, pitch);
    }

    /** Ticks, then sends the client's player the inventory slots that differ, as the game's container sync does. */
    public void tick() {
        super.tick();
        LocalPlayer local = client();
        if (local == null) return;
        for (int i = 0; i < getInventory().getContainerSize(); i++)
            if (!ItemStack.matches(getInventory().getItem(i), local.getInventory().getItem(i))) local.getInventory().setItem(i, getInventory().getItem(i).copy());
    }

    private static LocalPlayer client() { return Minecraft.getInstance().player; }

    /** Cooldowns that are sent to the client's player as they start and end, as the game sends them. */
    protected ItemCooldowns createItemCooldowns() {
        return new ItemCooldowns() {
            protected void onCooldownStarted(Item item, int ticks) { if (client() != null) client().getCooldowns().addCooldown(item, ticks); }
            protected void onCooldownEnded(Item item) { if (client() != null) client().getCooldowns().removeCooldown(item); }
        };
    }

    public OptionalInt openMenu(MenuProvider provider) { return openMenu(provider, buf -> {}); }

    /** Opens the menu here, then on the client from the extra data written by {@code extra}, with its screen. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extra) {
        OptionalInt id = super.openMenu(provider);
        LocalPlayer local = client();
        MenuType<?> type = containerMenu.getType();
        if (id.isEmpty() || local == null || type == null) return id;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        extra.accept(buf);
        AbstractContainerMenu menu = type.create(id.getAsInt(), local.getInventory(), buf);
        if (!MenuScreens.open(type, menu, provider.getDisplayName())) local.containerMenu = menu;
        return id;
    }

    public void closeContainer() {
        doCloseContainer();
        if (client() != null) client().clientSideCloseContainer();
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        super.displayClientMessage(message, actionBar);
        if (client() != null) client().displayClientMessage(message, actionBar);
    }

    /** Sets the value; a type that syncs to this player is sent through its stream codec to the client's player. */
    @SuppressWarnings("unchecked")
    public <T> T setData(Supplier<AttachmentType<T>> type, T value) {
        T before = super.setData(type, value);
        AttachmentType<T> t = type.get();
        LocalPlayer local = client();
        if (local != null && t.syncTo != null && t.streamCodec != null && t.syncTo.test(this, this)) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
            t.streamCodec.encode(buf, value);
            local.setData(type, t.streamCodec.decode(buf));
        }
        return before;
    }
}
