/*
 * Simulates and draws ejected cartridge cases on the client from one static list. add() appends
 * while fewer than 300 are live, tick() advances and culls them, clear() empties the list, and
 * render() draws them in the after-particles stage. A new case keeps its spawn point while its
 * delay counts up through negative ages. After that, each tick moves it by its speed, applies drag
 * and gravity, and drops it once it expires or enters a block with collision.
 */
package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/**
 * The cases thrown from a gun. Each one tumbles and falls until it touches a solid block or
 * outlives its lifetime, then disappears.
 */
public final class Casings {
	/**
	 * Counted in ticks after the delay ends. A case moves at ages 1 to 31 and is removed on the
	 * tick it reaches 31, so it is drawn at ages 1 to 30.
	 */
	private static final int LIFE = 30;

	/**
	 * at and atO are the current and previous positions, kept so rendering can interpolate between
	 * ticks.
	 */
	private static final class Case {
		Vec3 at;
		Vec3 atO;
		Vec3 speed;
		final int red, green, blue;
		final float size;
		int age;

		Case(Vec3 at, Vec3 speed, int wait, boolean shell) {
			this.atO = this.at = at;
			this.speed = speed;
			// A negative age holds the case still and undrawn. With wait 2, two ticks bring the
			// age to -1 and then 0, and it first moves on the third tick.
			this.age = -wait;
			// Shell cases are drawn larger (0.034 against 0.018) and in a different colour.
			this.size = shell ? 0.034f : 0.018f;
			this.red = shell ? 0xBE : 0xD6;
			this.green = shell ? 0x30 : 0xAA;
			this.blue = shell ? 0x28 : 0x42;
		}
	}

	private static final List<Case> LIVE = new ArrayList<>();

	/** Adds a case unless 300 are already live. */
	static void add(Vec3 at, Vec3 speed, int wait, boolean shell) {
		if (LIVE.size() >= 300) {
			return;
		}
		LIVE.add(new Case(at, speed, wait, shell));
	}

	static void tick() {
		ClientLevel level = Minecraft.getInstance().level;
		Iterator<Case> it = LIVE.iterator();
		while (it.hasNext()) {
			Case c = it.next();
			if (++c.age <= 0) {
				continue;
			}
			// The old position is saved before moving so render can blend from atO to at.
			c.atO = c.at;
			c.at = c.at.add(c.speed);
			// Drag and a light gravity.
			c.speed = c.speed.scale(0.98).add(0, -0.035, 0);
			// The test looks at the collision shape of the whole block cell the case entered, not
			// its exact surface. A missing level removes every case that has started moving.
			if (c.age > LIFE || level == null || !level.getBlockState(BlockPos.containing(c.at))
					.getCollisionShape(level, BlockPos.containing(c.at)).isEmpty()) {
				it.remove();
			}
		}
	}

	static void clear() {
		LIVE.clear();
	}

	/** Cases are flat specks turned toward the camera, spinning in its plane. */
	static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || LIVE.isEmpty()) {
			return;
		}
		final var camera = event.getCamera().getPosition();
		final float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		final var source = Minecraft.getInstance().renderBuffers().bufferSource();
		// debugQuads takes position and colour only, four vertices per quad. No pose matrix is
		// applied, so positions are made camera-relative by hand.
		final VertexConsumer out = source.getBuffer(RenderType.debugQuads());
		Vec3 left = new Vec3(event.getCamera().getLeftVector());
		Vec3 up = new Vec3(event.getCamera().getUpVector());
		for (Case c : LIVE) {
			if (c.age <= 0) {
				continue;
			}
			Vec3 centre = c.atO.lerp(c.at, partial).subtract(camera);
			// The case turns 1.1 radians per tick, and the partial tick keeps the turn smooth
			// between ticks.
			float spin = (c.age + partial) * 1.1f;
			// edge and end are perpendicular half-axes in the camera plane. end is 0.45 as long,
			// so each speck is a 2×size by 0.9×size rectangle.
			Vec3 edge = left.scale(Mth.cos(spin) * c.size).add(up.scale(Mth.sin(spin) * c.size));
			Vec3 end = left.scale(-Mth.sin(spin) * c.size * 0.45).add(up.scale(Mth.cos(spin) * c.size * 0.45));
			// Both faces, so a spinning case never picks the moment to become invisible.
			corner(out, centre.add(edge).add(end), c);
			// The second set of four repeats the corners in reverse order, giving the same quad
			// with the opposite winding.
			corner(out, centre.add(edge).subtract(end), c);
			corner(out, centre.subtract(edge).subtract(end), c);
			corner(out, centre.subtract(edge).add(end), c);
			corner(out, centre.subtract(edge).add(end), c);
			corner(out, centre.subtract(edge).subtract(end), c);
			corner(out, centre.add(edge).subtract(end), c);
			corner(out, centre.add(edge).add(end), c);
		}
		// Flushes the batch at once so the quads draw in this stage.
		source.endBatch(RenderType.debugQuads());
	}

	private static void corner(VertexConsumer out, Vec3 at, Case c) {
		out.addVertex((float) at.x, (float) at.y, (float) at.z).setColor(c.red, c.green, c.blue, 0xFF);
	}

	private Casings() {
	}
}
