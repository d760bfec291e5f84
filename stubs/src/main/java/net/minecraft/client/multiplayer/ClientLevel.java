// A stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

/** The client's copy of a level: blocks and entities arrive from the server; it ticks its own copies. */
public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) { super(true, dimension); }

    @Override public RegistryAccess registryAccess() { return RegistryAccess.ALL; }
    @Override public RecipeManager getRecipeManager() { return standin.Game.recipes; }

    @Override
    public List<AbstractClientPlayer> players() {
        List<AbstractClientPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof AbstractClientPlayer p && !p.isRemoved()) out.add(p);
        return out;
    }

    public void addEntity(Entity entity) { addFreshEntity(entity); }
    public Iterable<Entity> entitiesForRendering() { return getAllEntities(); }

    /** Ticks the client's entities and block entities, as the client does each tick. */
    @Override public void tickEntities() { super.tickEntities(); tickBlockEntities(); }
}
