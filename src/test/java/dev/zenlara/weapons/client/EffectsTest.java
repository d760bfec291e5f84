package dev.zenlara.weapons.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zenlara.weapons.ArsenalOfWeapons;
import dev.zenlara.weapons.gun.Gun;
import dev.zenlara.weapons.gun.GunItem;
import dev.zenlara.weapons.missile.Warhead;
import dev.zenlara.weapons.net.Net;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Game;

/** Blasts, orbital strikes and shots reaching the client add effects that are drawn, tick and end. */
class EffectsTest {
    private final Minecraft mc = Minecraft.getInstance();

    @BeforeEach
    void setUp() {
        Game.start();
        mc.setScreen(null);
        for (Player p : new Player[] {Game.player, mc.player}) {
            p.getInventory().clearContent();
            p.getInventory().selected = 0;
            p.moveTo(7300.5, 64, 0.5, 0, 0);
            p.setDeltaMovement(Vec3.ZERO);
        }
        Game.level.setBlockAndUpdate(new BlockPos(7300, 63, 0), Blocks.STONE.defaultBlockState());
        Game.tick();
    }

    /** The vertices one frame puts into these render types. */
    private int drawn(RenderType... types) {
        var buffers = mc.renderBuffers().bufferSource();
        buffers.drawn.clear();
        mc.renderFrame(0);
        int n = 0;
        for (RenderType type : types) n += buffers.vertices(type);
        return n;
    }

    /** Ticks client (and, to move time on, the server) until nothing more is drawn; the ticks taken. */
    private int tickUntilGone(boolean server, RenderType... types) {
        for (int i = 1; i <= 1000; i++) {
            if (server) Game.tick();
            Game.clientTick();
            if (drawn(types) == 0) return i;
        }
        return -1;
    }

    @Test
    void shotAddsTracerAndCasing() {
        Game.player.getInventory().setItem(0, GunItem.loaded(Gun.AR15));
        Game.tick();
        PacketDistributor.sendToServer(new Net.Fire(0, Gun.AR15, false));
        assertTrue(PacketDistributor.DELIVERED.get(PacketDistributor.DELIVERED.size() - 1) instanceof Net.Shot);
        // The tracer is drawn as quads of its own, and so is the casing once it is thrown.
        assertTrue(drawn(RenderType.debugQuads()) > 0);
        assertTrue(tickUntilGone(false, RenderType.debugQuads()) > 1);
    }

    @Test
    void blastAddsPuffsThatFade() {
        RenderType puff = RenderType.entityTranslucent(ArsenalOfWeapons.id("textures/misc/puff.png"));
        RenderType glow = RenderType.entityTranslucentEmissive(ArsenalOfWeapons.id("textures/misc/puff.png"));
        // Blasts of earlier tests play out first.
        tickUntilGone(false, puff, glow);
        Net.blast(Game.level, Warhead.EXOTHERMIC, new Vec3(7300.5, 64, 20.5), 4);
        assertTrue(drawn(puff, glow) > 0);
        int ticks = tickUntilGone(false, puff, glow);
        assertTrue(ticks > 10 && ticks <= 121, "ended after " + ticks);
    }

    @Test
    void antimatterBlastFlashesTheScreenUntilItFades() {
        // Flashes of earlier blasts fade first.
        for (int i = 0; i < 60; i++) Game.clientTick();
        int fills = mc.renderFrame(0).fills;
        Net.blast(Game.level, Warhead.ANTIMATTER, new Vec3(7300.5, 64, 20.5), 1);
        Game.clientTick();
        assertEquals(fills + 1, mc.renderFrame(0).fills);
        for (int i = 0; i < 60; i++) Game.clientTick();
        assertEquals(fills, mc.renderFrame(0).fills);
    }

    @Test
    void orbitalStrikeIsDrawnUntilItEnds() {
        // Another player's strike, a hundred ticks after its shot: the column and shockwave are drawn.
        Net.orbital(Game.player, new Vec3(7300.5, 64, 60.5), 8, Game.level.getGameTime() - 200, false);
        assertEquals(false, OrbitalCamera.active());
        assertTrue(drawn(FxTypes.GLOW) > 0);
        int ticks = tickUntilGone(true, FxTypes.GLOW);
        assertTrue(ticks > 40 && ticks <= 61, "ended after " + ticks);
    }
}
