package dev.zenlara.weapons.client;

import dev.zenlara.weapons.missile.OrbitalStrike;

import javax.annotation.Nullable;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.Input;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.CalculatePlayerTurnEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.MovementInputUpdateEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

/**
 * Drives the camera while your own orbital strike resolves. The view is handed to a marker entity
 * that follows a fixed camera path: up from your eyes, out beside the satellite, round it while it
 * charges, down with the beam, and finally back out over the impact.
 *
 * <p>The player stays where they were the whole time; movement, turning, the hand and most of the
 * GUI are suppressed, and the view returns to the player when the sequence ends or is skipped.
 */
public final class OrbitalCamera {

	public static final float FAR = 4000;

	/** Length of the sequence, in ticks. */
	private static final int LAST = 230;

	/** The camera entity we are standing in, {@code null} when the sequence is not running. */
	@Nullable
	private static Entity stand;

	/** The strike being followed. */
	@Nullable
	private static OrbitalFx.Strike strike;

	/**
	 * Horizontal unit vector from the impact towards the player, fixed at start; the whole path is
	 * laid out on this side of the strike.
	 */
	private static Vec3 eye = Vec3.ZERO;
	private static Vec3 side = new Vec3(0, 0, 1);
	/**
	 * Always side turned 35 degrees, so the end of the charge turn and the later shots over the
	 * impact share one direction.
	 */
	private static Vec3 turned = side;

	/** Current camera height. Fog and the space fade follow from this. */
	private static float height;


	public static boolean active() {
		return stand != null;
	}

	/**
	 * How far the camera has gone out into space, from 0 to 1, fading in over 150 blocks once it is
	 * 150 blocks above the impact.
	 */
	static float space() {
		if (strike == null || stand == null) return 0;
		// Example: 225 blocks above the impact gives (225 - 150) / 150 = 0.5; 300 or more gives 1.
		return (float) Mth.clamp((height - strike.at.y - 150) / 150, 0, 1);
	}


	/**
	 * Begin following a strike of your own. The camera entity is a bare marker that the path
	 * places each frame.
	 */
	static void start(OrbitalFx.Strike called) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || mc.level == null) return;
		// Ends any sequence still running, so its camera is handed back before the state is
		// replaced.
		stop();

		Entity marker = EntityType.MARKER.create(mc.level);
		// If no marker can be made, no sequence runs and the view stays with the player.
		if (marker == null) return;

		strike = called;
		eye = mc.player.getEyePosition();

		// The side of the strike the player is standing on; straight along z when on top of it.
		Vec3 away = new Vec3(eye.x - called.at.x, 0, eye.z - called.at.z);
		// Within a block of the impact the offset is too short to give a direction, so +z is used
		// instead.
		side = away.lengthSqr() < 1 ? new Vec3(0, 0, 1) : away.normalize();
		// Must equal the charge turn at its end (35 degrees), or the camera jumps at tick 100.
		turned = side.yRot((float) Math.toRadians(35));

		// Set before place(0), which writes to this entity. The first pose is placed before the
		// view switches, so the first frame starts at the player's eyes.
		stand = marker;
		place(0);
		mc.setCameraEntity(marker);
	}

	static void stop() {
		Minecraft mc = Minecraft.getInstance();
		if (stand != null && mc.player != null) mc.setCameraEntity(mc.player);
		stand = null;
		strike = null;
	}


	/** Smootherstep: an eased ramp from 0 to 1 with no jerk at either end. */
	private static float ease(float u) {
		u = Mth.clamp(u, 0, 1);
		// 6u^5 - 15u^4 + 10u^3. Example: ease(0.5) = 0.5, ease(0.25) is about 0.10.
		return u * u * u * (u * (u * 6 - 15) + 10);
	}

	private static Vec3 lerp(Vec3 a, Vec3 b, float u) {
		return a.add(b.subtract(a).scale(u));
	}

	/**
	 * Where the camera is, and what it is looking at, {@code t} ticks into the sequence.
	 *
	 * <p>It rises from your eyes, swings out beside the satellite, circles it while it charges,
	 * rides down with the beam, holds over the impact and then pulls back out over the blast.
	 */
	private static Vec3[] path(float t) {
		OrbitalFx.Strike s = strike;
		Vec3 impact = s.at;
		Vec3 tip = s.satellite;
		Vec3 mid = tip.add(0, 14, 0);
		int r = s.radius;

		Vec3 risen = eye.add(0, 30, 0);
		// Out to the player's side of the satellite and a little below it.
		Vec3 framed = mid.add(side.scale(60)).add(0, -20, 0);
		// Where the turn around the satellite ends: wound round 35 degrees, closer and higher.
		Vec3 looking = mid.add(turned.scale(48)).add(0, -6, 0);

		if (t < 20) {
			// The rise above the player's head, looking at the impact.
			float u = ease(t / 20);
			return new Vec3[] { lerp(eye, risen, u), impact };
		} else if (t < 62) {
			// Out beside the satellite, the aim lifting from the impact up to it.
			float u = (t - 20) / 42f;
			Vec3 to = lerp(risen, framed, ease(u));
			// The aim holds on the impact for the first quarter, then eases up to the satellite by
			// u = 0.85; the clamp in ease keeps it there after.
			Vec3 laid = lerp(impact, mid, ease((u - 0.25f) / 0.6f));
			return new Vec3[] { to, laid };
		} else if (t < OrbitalStrike.FIRE) {
			// The charge: a slow 35 degree turn around the satellite, moving in and up.
			float u = ease((t - 62) / 38f);
			// At u = 1 this is turned, 48 out and 6 down, which is exactly looking, so the shot
			// starts where the charge ends.
			Vec3 dir = side.yRot((float) Math.toRadians(35 * u));
			Vec3 to = mid.add(dir.scale(Mth.lerp(u, 60, 48)))
					.add(0, Mth.lerp(u, -20, -6), 0);
			return new Vec3[] { to, lerp(mid, tip, u * 0.6f) };
		} else if (t < OrbitalStrike.IMPACT) {
			// The shot: follow the head of the beam down, 30 blocks above and 24 out from it.
			float u = (t - OrbitalStrike.FIRE) / 40f;
			// Same falling curve as the beam head in OrbitalFx.render, so the camera stays with
			// it. At u = 1 drop is the impact height.
			float drop = (float) (tip.y - (tip.y - impact.y) * u * u);
			Vec3 to = new Vec3(impact.x + turned.x * 24, drop + 30, impact.z + turned.z * 24);
			// The swing from looking to the chase point takes the first fifth of the shot, 8
			// ticks; after that ease holds it at 1.
			Vec3 laid = lerp(looking, to, ease(u / 0.20f));
			Vec3 clearing = lerp(tip, new Vec3(impact.x, drop - 40, impact.z), ease(u / 0.20f));
			return new Vec3[] { laid, clearing };
		} else {
			// Hold over the impact, then pull back out and up over the blast radius.
			Vec3 top = impact.add(turned.scale(24)).add(0, 30, 0);
			if (t < 150) return new Vec3[] { top, impact };
			// Runs from tick 150 to 230 (LAST). Example: radius 20 ends 17 blocks out and 15 up.
			float u = ease((t - OrbitalStrike.IMPACT - 10) / 80f);
			Vec3 to = impact.add(turned.scale(Mth.lerp(u, 24, r * 0.85f)))
					.add(0, Mth.lerp(u, 30, r * 0.75f), 0);
			return new Vec3[] { to, impact.add(0, -30 * u, 0) };
		}
	}

	/** Put the camera at {@code t} ticks in, and aim it where the path says to look. */
	private static void place(float t) {
		Vec3[] p = path(t);
		Vec3 at = p[0];
		Vec3 look = p[1].subtract(at);
		// Yaw 0 looks along +z, hence the 90 degree offset. Example: looking along +z gives
		// atan2(1, 0) = 90, and 90 - 90 = 0.
		float yaw = (float) (Mth.atan2(look.z, look.x) * Mth.RAD_TO_DEG) - 90;
		float pitch = (float) -(Mth.atan2(look.y, Math.sqrt(look.x * look.x + look.z * look.z)) * Mth.RAD_TO_DEG);

		stand.setPos(at);
		// Old positions match the new ones so the renderer's interpolation adds no lag; the path
		// is already evaluated at the partial tick.
		stand.xo = stand.xOld = at.x;
		stand.yo = stand.yOld = at.y;
		stand.zo = stand.zOld = at.z;
		stand.setYRot(yaw);
		stand.yRotO = yaw;
		stand.setXRot(pitch);
		stand.xRotO = pitch;

		// Read by space() and onFog.
		height = (float) at.y;
	}



	/**
	 * Moves the camera along the path each frame, and ends the sequence when it runs out or when
	 * the player, the level or the camera entity is lost.
	 */
	static void onFrame(RenderFrameEvent.Pre event) {
		if (stand == null) return;
		Minecraft mc = Minecraft.getInstance();
		// The camera being handed to any other entity also ends the sequence.
		if (mc.player == null || mc.level == null || !mc.player.isAlive() || mc.getCameraEntity() != stand) {
			stop();
			return;
		}

		float t = strike.time(event.getPartialTick().getGameTimeDeltaPartialTick(true));
		// LAST matches LAST_BEAT in OrbitalFx.
		if (t >= LAST) { stop(); return; }

		// Frames before the strike's start tick give a negative time; they hold the opening pose.
		place(Math.max(0, t));
	}

	/** Keeps toasts off the screen and lets the jump key skip the sequence. */
	static void onTick(ClientTickEvent.Post event) {
		if (stand == null) return;

		Minecraft mc = Minecraft.getInstance();
		// Cleared every tick, so toasts never show during the sequence.
		mc.getToasts().clear();

		// consumeClick takes the queued press, so one press ends the sequence once.
		if (mc.options.keyJump.consumeClick()) stop();
	}

	/** The player does not move while the camera is away. */
	static void onMovement(MovementInputUpdateEvent event) {
		if (stand == null) return;
		Input in = event.getInput();
		in.forwardImpulse = 0;
		in.leftImpulse = 0;
		in.right = in.left = in.down = in.up = false;
		in.jumping = in.shiftKeyDown = false;
	}

	/** Mouse turning is held still too: the game turns by the cube of (sensitivity × 0.6 + 0.2), so −1/3 gives none. */
	static void onTurn(CalculatePlayerTurnEvent event) {
		if (stand != null) event.setMouseSensitivity(-1.0 / 3);
	}

	static void onRenderHand(RenderHandEvent event) {
		if (stand != null) event.setCanceled(true);
	}

	/** Hides every GUI layer except this mod's blast flash and orbital flight layers. */
	static void onLayer(RenderGuiLayerEvent.Pre event) {
		if (stand == null) return;
		String id = event.getName().getPath();
		if (event.getName().getNamespace().equals("arsenal_of_weapons") && (id.equals("blast_flash") || id.equals("orbital_flight"))) return;
		event.setCanceled(true);
	}

	/** Letterbox bars and the skip hint. */
	static void overlay(GuiGraphics g, DeltaTracker delta) {
		if (stand == null) return;
		Minecraft mc = Minecraft.getInstance();
		int w = g.guiWidth(), h = g.guiHeight();

		// Letterbox bars, a ninth of the screen each.
		int bar = h / 9;
		g.fill(0, 0, w, bar, 0xFF000000);
		g.fill(0, h - bar, w, h, 0xFF000000);

		Component skip = Component.translatable("orbital.arsenal_of_weapons.skip", mc.options.keyJump.getTranslatedKeyMessage());
		// Right-aligned 8 pixels in, and roughly centred in the bottom bar.
		g.drawString(mc.font, skip, w - 8 - mc.font.width(skip), h - bar / 2 - 4, 0xFF9A9A9A);
	}

	/**
	 * Pushes the fog out by the camera's height above the impact, so the ground below stays
	 * visible from up high.
	 */
	static void onFog(ViewportEvent.RenderFog event) {
		if (stand == null || strike == null) return;
		float up = (float) Math.max(0, height - strike.at.y);
		// Example: 300 above the impact with a render distance of 12 chunks gives 300 + 192 = 492;
		// fog then starts at 0.55 of that, about 271.
		float end = Math.max(event.getFarPlaneDistance(), up + Minecraft.getInstance().options.getEffectiveRenderDistance() * 16);
		event.setFarPlaneDistance(end);
		event.setNearPlaneDistance(end * 0.55f);
		// NeoForge applies the changed fog distances only when the event is cancelled.
		event.setCanceled(true);
	}

	/** Darkens the fog colour as the camera goes out into space. */
	static void onFogColour(ViewportEvent.ComputeFogColor event) {
		float s = space();
		if (s <= 0) return;

		event.setRed(event.getRed() * (1 - s));
		event.setGreen(event.getGreen() * (1 - s));
		// The small blue term leaves a faint blue tint instead of pure black when fully out in
		// space.
		event.setBlue(event.getBlue() * (1 - s) + 0.02f * s);
	}

	private OrbitalCamera() {}
}
