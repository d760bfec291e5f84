package dev.zenlara.weapons.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import dev.zenlara.weapons.client.mesh.Mesh;
import dev.zenlara.weapons.client.mesh.MeshRenderer;
import dev.zenlara.weapons.client.mesh.Meshes;
import dev.zenlara.weapons.core.ModRegistry;
import dev.zenlara.weapons.missile.OrbitalStrike;
import dev.zenlara.weapons.net.Net;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Vector3f;

/**
 * The client side of orbital strikes: their sounds, the dust ring, the marker, the charge, the
 * beam and the shockwave, the satellite model, and the space backdrop while the camera is up high.
 *
 * <p>The light effects are drawn after the particles.
 */
public final class OrbitalFx {

	/** Height of the satellite above the impact. */
	public static final float ALTITUDE = 400;

	/** One strike as it arrives from the server. */
	static final class Strike {
		final Vec3 at;
		final int radius;
		final long start;
		final boolean yours;
		final Vec3 satellite;
		/**
		 * Last tick whose sounds have played; -1 so tick 0 is still handled.
		 */
		int heard = -1;
		/**
		 * Tick the boom plays; -1 until the impact sets it.
		 */
		int boomAt = -1;

		Strike(Net.Orbital message) {
			this.at = message.at();
			this.radius = message.radius();
			this.start = message.start();
			this.yours = message.yours();
			this.satellite = at.add(0, ALTITUDE, 0);
		}

		float time(float partial) {
			Minecraft mc = Minecraft.getInstance();
			// Negative before the start tick. Without a level it is 0.
			return mc.level == null ? 0 : mc.level.getGameTime() - start + partial;
		}
	}

	private static final List<Strike> LIVE = new ArrayList<>();

	public static void add(Net.Orbital message) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null) return;
		Strike strike = new Strike(message);
		LIVE.add(strike);
		// Only your own strikes move the camera; a second one restarts it on the newer strike.
		if (strike.yours) OrbitalCamera.start(strike);
	}

	static void clear() {
		LIVE.clear();
	}



	private static double far(Strike s) {
		Minecraft mc = Minecraft.getInstance();
		// Horizontal distance only; height is ignored.
		return Math.sqrt(Mth.square(mc.player.getX() - s.at.x) + Mth.square(mc.player.getZ() - s.at.z));
	}

	/** A non-positional sound, heard the same wherever the camera is. */
	private static void play(SoundEvent sound, float pitch, float volume) {
		// Volume is clamped to 0 to 1.
		Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, Mth.clamp(volume, 0, 1)));
	}

	/**
	 * Plays each strike's sounds as their moments pass, and drops strikes that are over.
	 *
	 * <p>The warning beeps are only for those near the strike or who called it; the shot and the
	 * impact are heard at any distance, quieter and later the farther away you are.
	 */
	static void tick() {
		Minecraft mc = Minecraft.getInstance();
		// Leaving the world drops every strike.
		if (mc.player == null || mc.level == null) { LIVE.clear(); return; }

		Iterator<Strike> it = LIVE.iterator();
		while (it.hasNext()) {
			Strike s = it.next();
			// Negative before the start, so the loop below does nothing yet.
			int t = (int) (mc.level.getGameTime() - s.start);
			// Removed at tick 300; render already stops drawing a strike after tick 260.
			if (t > LAST_BEAT + 70) { it.remove(); continue; }

			double far = far(s);
			// Example: with radius 20, beeps are heard within 50 blocks.
			boolean near = far < s.radius * 2.5 || s.yours;
			// Example: 0 blocks gives 1.2, clamped to 1; 600 gives 0.8; 1575 or more gives 0.15.
			float loud = (float) Mth.clamp(1.2 - far / 1500, 0.15, 1);

			// Goes through every tick since the last call, so moments that pass between two calls
			// still play, all at once.
			for (int i = s.heard + 1; i <= t; i++) {
				// Warning beeps once a second until the shot.
				if (i < OrbitalStrike.FIRE && i % 20 == 0 && near) {
					play(SoundEvents.NOTE_BLOCK_BIT.value(), 1.6f, 0.7f);
					play(SoundEvents.NOTE_BLOCK_BIT.value(), 1.2f, 0.5f);
				}
				if (i == 60 && s.yours) play(SoundEvents.BEACON_POWER_SELECT, 0.5f, 1);
				if (i == OrbitalStrike.FIRE) {
					// The shot fires.
					play(SoundEvents.TRIDENT_THUNDER.value(), 0.55f, loud);
					play(ModRegistry.sound("fire_fifty"), 0.45f, loud);
				}
				if (i == OrbitalStrike.IMPACT) {
					// Impact. The boom arrives later with distance, at about 17 blocks a tick.
					s.boomAt = OrbitalStrike.IMPACT + (s.yours ? 2 : (int) (far / 17));
					// Example: radius 20 at 30 blocks gives 1.4 - 0.5 = 0.9 and 1.1 - 0.6 = 0.5.
					BlastFx.jolt((float) Mth.clamp(1.4 - far / (s.radius * 3.0), 0, 1), (float) Mth.clamp(1.1 - far / (s.radius * 2.5), 0, 1));
					dust(s);
				}
				// Under 17 blocks, boomAt is 140 and plays in the same pass that set it.
				if (i == s.boomAt) {
					play(ModRegistry.sound("blast"), 0.45f, loud);
					play(SoundEvents.GENERIC_EXPLODE.value(), 0.5f, loud);
					play(SoundEvents.LIGHTNING_BOLT_THUNDER, 0.6f, loud);
				}
			}
			// Kept at -1 until the start, so no moment before tick 0 is played.
			s.heard = Math.max(s.heard, t);
		}
	}



	/** A ring of smoke and explosions thrown up at the edge of the blast radius. */
	private static void dust(Strike s) {
		Minecraft mc = Minecraft.getInstance();
		RandomSource rng = mc.level.getRandom();

		// 360 smoke puffs, every sixth with an explosion emitter: 60 emitters.
		for (int i = 0; i < 360; i++) {
			double a = rng.nextDouble() * Mth.TWO_PI;
			// Between 0.95 and 1.10 of the radius.
			double d = s.radius * (0.95 + rng.nextDouble() * 0.15);
			double x = s.at.x + Math.cos(a) * d;
			double z = s.at.z + Math.sin(a) * d;
			double y = s.at.y + rng.nextDouble() * 8;

			mc.level.addAlwaysVisibleParticle(ParticleTypes.CAMPFIRE_SIGNAL_SMOKE, true, x, y, z,
					Math.cos(a) * 0.05, 0.12 + rng.nextDouble() * 0.10, Math.sin(a) * 0.05);

			if (i % 6 == 0) mc.level.addAlwaysVisibleParticle(ParticleTypes.EXPLOSION_EMITTER, true, x, y, z, 0, 0, 0);
		}
	}



	/** End of the camera sequence, in ticks. */
	private static final int LAST_BEAT = 230;

	static void render(RenderLevelStageEvent event) {
		if (LIVE.isEmpty()) return;

		Minecraft mc = Minecraft.getInstance();
		float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
		Vec3 camera = event.getCamera().getPosition();

		// Draws only once per frame, at this stage.
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;

		space(event);
		MultiBufferSource.BufferSource buffers = mc.renderBuffers().bufferSource();
		Vector3f left = event.getCamera().getLeftVector();
		Vector3f up = event.getCamera().getUpVector();

		for (Strike s : LIVE) {
			float t = s.time(partial);
			if (t > LAST_BEAT + 30) continue;

			satellite(s, t, camera, buffers);

			float x = (float) (s.at.x - camera.x);
			float z = (float) (s.at.z - camera.z);
			float y0 = (float) (s.at.y - camera.y);                 // impact
			float y1 = (float) (s.satellite.y - camera.y);          // satellite
			// The world's lowest build height; the column after impact runs from there up to the
			// satellite.
			float yTop = (float) (mc.level.getMinBuildHeight() - camera.y);
			int r = s.radius;
			VertexConsumer glow = buffers.getBuffer(FxTypes.GLOW);

			if (t < OrbitalStrike.IMPACT) {
				// Until impact: a thin flickering line from the impact up to the satellite, and
				// the blast radius marked on the ground.
				float flicker = 0.75f + 0.25f * Mth.sin(t * 0.9f);
				// flicker swings between 0.5 and 1.
				FxTypes.tube(glow, x, z, y0, y1, 0.35f, 8, FxTypes.argb(0xFF2010, 0.9f * flicker), FxTypes.argb(0xFF2010, 0.5f * flicker));
				FxTypes.tube(glow, x, z, y0, y0 + 0.6f, r, 180, FxTypes.argb(0xFF3020, 0.85f), FxTypes.argb(0xFF3020, 0.85f));
				FxTypes.tube(glow, x, z, y0, y0 + 6, r, 180, FxTypes.argb(0xFF2010, 0.25f * flicker), FxTypes.argb(0xFF2010, 0));
			}

			// The charge: nine lights coming on up the satellite, and a growing bright point
			// beneath it.
			if (t > 60 && t < 60 + 46) {
				float c = Mth.clamp((t - 60) / 40f, 0, 1);
				for (int i = 0; i < 9; i++) {
					// Light 8, the highest, comes on first, and light 0 is last, starting at c =
					// 8/9.
					float lit = Mth.clamp(c * 9 - (8 - i), 0, 1);
					if (lit > 0) FxTypes.glow(glow, x, y1 + 2.5f + i * 2.9f, z, 7 * lit, FxTypes.argb(0x5AB4FF, 0.75f * lit), left, up);
				}
				FxTypes.glow(glow, x, y1 - 0.5f, z, 12 * c * c, FxTypes.argb(0xD8F0FF, c), left, up);
			}

			// The shot: the beam running down from the satellite to the impact, with a bright head.
			if (t >= OrbitalStrike.FIRE && t < OrbitalStrike.IMPACT) {
				float descend = (t - OrbitalStrike.FIRE) / 40f;
				// Quadratic, the same curve as the camera in OrbitalCamera.path.
				float y = y1 - (y1 - y0) * descend * descend;       // accelerating on the way down
				beam(glow, x, z, y, y1, 1);
				FxTypes.glow(glow, x, y, z, 7, FxTypes.argb(0xFFFFFF, 1), left, up);
				FxTypes.glow(glow, x, y, z, 24, FxTypes.argb(0x9CCBFF, 0.6f), left, up);
			}

			// After impact: a column the width of the blast fading out, the beam fading after it,
			// and a shockwave running out past the radius.
			if (t >= OrbitalStrike.IMPACT) {
				float since = t - OrbitalStrike.IMPACT;
				// Gone 60 ticks after impact; the squared fade drops faster at first.
				float dying = Mth.clamp(1 - since / 60f, 0, 1);

				if (dying > 0) {
					FxTypes.tube(glow, x, z, yTop, y1, r, 180, FxTypes.argb(0xBFE4FF, 0.55f * dying * dying), FxTypes.argb(0xBFE4FF, 0.2f * dying * dying));
					FxTypes.tube(glow, x, z, yTop, y1, r * 0.6f, 120, FxTypes.argb(0xFFFFFF, 0.35f * dying * dying), FxTypes.argb(0xFFFFFF, 0.1f * dying));
				}

				// Brighter for the first second, then fading out between two and six seconds in.
				float hold = Mth.clamp(1 - (since - 40) / 80f, 0, 1);
				float pinch = 1.4f - 0.4f * Mth.clamp(since / 20f, 0, 1);
				beam(glow, x, z, yTop, y1, hold * pinch);

				// The shockwave.
				float ring = since / 36f;
				if (ring < 1) {
					float rr = r * (1 + 0.55f * ring);
					float h = 10 * (1 - ring);
					FxTypes.tube(glow, x, z, y0 - 1, y0 + h, rr, 180, FxTypes.argb(0xFFFFFF, 0.8f * (1 - ring)), FxTypes.argb(0xFFFFFF, 0));
					FxTypes.ring(glow, x, y0 + 0.3f, z, rr - 6, rr, 180, FxTypes.argb(0xFFF2D8, 0), FxTypes.argb(0xFFF2D8, 0.6f * (1 - ring)));
				}
			}

			// Each strike's glow is flushed before the next strike is drawn.
			buffers.endBatch(FxTypes.GLOW);
		}

	}

	/** The beam proper: a white core inside two fainter blue shells. */
	private static void beam(VertexConsumer glow, float x, float z, float y0, float y1, float a) {
		if (a <= 0) return;
		FxTypes.tube(glow, x, z, y0, y1, 2.6f, 16, FxTypes.argb(0xFFFFFF, 0.95f * a), FxTypes.argb(0xFFFFFF, 0.95f * a));
		FxTypes.tube(glow, x, z, y0, y1, 6.0f, 24, FxTypes.argb(0x8CCBFF, 0.5f * a), FxTypes.argb(0x8CCBFF, 0.5f * a));
		FxTypes.tube(glow, x, z, y0, y1, 13.0f, 32, FxTypes.argb(0x4A86FF, 0.22f * a), FxTypes.argb(0x4A86FF, 0.22f * a));
	}

	/** The satellite model, slowly turning at its altitude and drawn full bright. */
	private static void satellite(Strike s, float t, Vec3 camera, MultiBufferSource.BufferSource buffers) {
		Mesh mesh = Meshes.get(Meshes.id("orbital", "orbital_satellite"));
		if (mesh == null) return;

		PoseStack pose = new PoseStack();
		pose.translate(s.satellite.x - camera.x, s.satellite.y - camera.y, s.satellite.z - camera.z);
		// Turns 0.08 degrees a tick from a 30 degree start.
		pose.mulPose(Axis.YP.rotationDegrees(t * 0.08f + 30));
		pose.scale(0.01f, 0.01f, 0.01f);

		MeshRenderer.draw(mesh, null, pose, buffers, net.minecraft.client.renderer.LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY, null);
		buffers.endBatch();
	}

	/**
	 * Space around a camera that has gone up high: a dark cube of 1900 blocks around the camera
	 * with stars on it, faded in with {@link OrbitalCamera#space()}. Skipped when a shader pack is
	 * in use.
	 */
	private static void space(RenderLevelStageEvent event) {
		float k = OrbitalCamera.space();
		if (k <= 0) return;
		if (FxTypes.shaderPack()) return;

		MultiBufferSource.BufferSource buffers = Minecraft.getInstance().renderBuffers().bufferSource();
		VertexConsumer sky = buffers.getBuffer(FxTypes.SKY);

		// Half-width of the cube. Stars sit at 1850, just inside its walls.
		float d = 1900;
		int nothing = FxTypes.argb(0x02030A, k);
		float[][] walls = {
			{ -d, -d, -d, d, -d, -d, d, d, -d, -d, d, -d },
			{ -d, -d, d, d, -d, d, d, d, d, -d, d, d },
			{ -d, -d, -d, -d, d, -d, -d, d, d, -d, -d, d },
			{ d, -d, -d, d, d, -d, d, d, d, d, -d, d },
			{ -d, d, -d, d, d, -d, d, d, d, -d, d, d },
			{ -d, -d, -d, d, -d, -d, d, -d, d, -d, -d, d },
		};
		for (float[] wall : walls) {
			// Four corners per wall, one quad each.
			for (int i = 0; i < 12; i += 3) sky.addVertex(wall[i], wall[i + 1], wall[i + 2]).setColor(nothing);
		}

		Vector3f left = event.getCamera().getLeftVector();
		Vector3f up = event.getCamera().getUpVector();
		for (int i = 0; i < STARS.length; i++) {
			Vector3f p = STARS[i];
			// Fixed per star, between 0.4 and 1.
			float dim = 0.7f + 0.3f * Mth.sin(i * 7.3f);
			// Every ninth star is tinted blue.
			FxTypes.spot(sky, p.x * 1850, p.y * 1850, p.z * 1850, STAR_SIZE[i] * 12, FxTypes.argb(i % 9 == 0 ? 0xCFE0FF : 0xFFFFFF, k * dim), left, up);
		}

		buffers.endBatch(FxTypes.SKY);
	}

	/** Star directions, spread evenly over the sphere from a fixed seed, and their sizes. */
	private static final Vector3f[] STARS = new Vector3f[1400];
	private static final float[] STAR_SIZE = new float[STARS.length];
	static {
		// Fixed seed: the same sky every run.
		RandomSource rng = RandomSource.create(4096);

		for (int i = 0; i < STARS.length; i++) {
			// A uniform height on [-1, 1] with a uniform angle gives an even spread over the
			// sphere.
			double u = rng.nextDouble() * 2 - 1;
			double s = Math.sqrt(1 - u * u);
			double a = rng.nextDouble() * Mth.TWO_PI;
			STARS[i] = new Vector3f((float) (s * Math.cos(a)), (float) u, (float) (s * Math.sin(a)));
			// The product of two uniforms favours small stars; sizes run from 0.25 to 1.15.
			STAR_SIZE[i] = 0.25f + rng.nextFloat() * rng.nextFloat() * 0.9f;
		}

	}

	/** The newest strike, or {@code null} when there is none. */
	@Nullable
	static Strike current() { return LIVE.isEmpty() ? null : LIVE.get(LIVE.size() - 1); }

	private OrbitalFx() {}
}
