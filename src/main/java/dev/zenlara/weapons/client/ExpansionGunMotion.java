/*
 * Sets the reload pose for the RPG7, the M320 and every other gun, which take the magazine path.
 * It works from the progress value d.reload(), and a negative value means no reload. Each path
 * builds weights from key() and smooth() and writes them into the Frame: the whole-gun tilt and
 * approach through tip and bring, and an offset toward POCKET in f.away. It also writes part
 * hides, shifts and rotations in f.pose, and hand targets in f.other and sometimes f.firing. Later
 * assignments to f.other override earlier ones for the same progress, so the order of branches
 * matters.
 */
package dev.zenlara.weapons.client;

import dev.zenlara.weapons.client.mesh.Mesh;
import dev.zenlara.weapons.gun.Gun;

import net.minecraft.util.Mth;

import org.joml.Vector3f;

/** Reload poses for the expansion weapons: rocket, grenade and magazine. */
final class ExpansionGunMotion {
	/**
	 * The f.away offset at full weight. Each path scales it by its own hide curve.
	 */
	private static final Vector3f POCKET = new Vector3f(-0.08f, -0.30f, 0.06f);

	/**
	 * Breech rotation in degrees at full opening. The pose rotation and breechPoint() both use it,
	 * so points tied to the breech follow the part.
	 */
	static final float GRENADE_OPEN = -52.0f;

	static void pose(Mesh mesh, Gun gun, GunMotion.Doing d, GunMotion.Frame f) {
		// The case stays hidden whether or not a reload runs. Only the grenade path shows it
		// again, and only in a set window.
		f.pose.hide("case", true);
		if (d.reload() < 0.0f) {
			return;
		}
		switch (gun) {
			case RPG7 -> rocket(mesh, d, f);
			case M320 -> grenade(mesh, d, f);
			default -> magazine(mesh, gun, d, f);
		}
	}

	/**
	 * A point below the mag pivot, 3.2 units down for the AWM and 6 for every other gun, where the
	 * hand holds the magazine.
	 */
	static Vector3f magazineGrip(Mesh mesh, Gun gun) {
		return mesh.pivot("mag").add(0.0f, gun == Gun.AWM ? -3.2f : -6.0f, 0.0f);
	}

	private static void magazine(Mesh mesh, Gun gun, GunMotion.Doing d, GunMotion.Frame f) {
		float t = d.reload();
		// Ramps from 0 to 1 by 0.13, holds until 0.88, and returns to 0 at 1.0.
		float present = key(t, 0.0f, 0.0f, 0.13f, 1.0f, 0.88f, 1.0f, 1.0f, 0.0f);
		Vector3f home = mesh.point("hold");
		Vector3f anchor = magazineGrip(mesh, gun);
		f.tip(12.0f * present, 12.0f * present, -28.0f * present);
		f.bring(new Vector3f(mesh.point("grip")).lerp(mesh.pivot("mag"), 0.60f), present,
				0.0f, 0.0f, -0.01f);
		// The magazine drops out between 0.16 and 0.31, stays out until 0.5, and is back in by
		// 0.65. It travels 11 units on the AWM and 19 otherwise.
		float out = key(t, 0.0f, 0.0f, 0.16f, 0.0f, 0.31f, 1.0f, 0.5f, 1.0f, 0.65f, 0.0f);
		Vector3f offset = new Vector3f(0.0f, -(gun == Gun.AWM ? 11 : 19) * out, 0.0f);
		float hide = key(t, 0.30f, 0.0f, 0.39f, 1.0f, 0.43f, 1.0f, 0.54f, 0.0f);
		f.away.set(POCKET).mul(hide);
		// The magazine is hidden only from 0.38 to 0.45, around the stretch where the hide weight
		// is full (0.39 to 0.43).
		f.pose.hide("mag", t > 0.38f && t < 0.45f);
		f.carry("mag", offset);
		Vector3f carried = new Vector3f(anchor).add(offset);
		// For the first 0.14 the hand travels from hold to the magazine grip, and after that it
		// follows the moving magazine.
		if (t < 0.14f) {
			f.other.set(home).lerp(anchor, smooth(t / 0.14f));
		} else {
			f.other.set(carried);
		}
		// A dry AWM reload also works the bolt. The bolt lifts 70° between 0.72 and 0.79, slides
		// back 7.5 between 0.79 and 0.85, and both reverse by 0.96.
		if (gun == Gun.AWM && d.dry()) {
			float support = smooth((t - 0.67f) / 0.08f);
			f.other.lerp(home, support);
			float lift = key(t, 0.72f, 0.0f, 0.79f, 1.0f, 0.91f, 1.0f, 0.96f, 0.0f);
			float back = key(t, 0.79f, 0.0f, 0.85f, 1.0f, 0.88f, 1.0f, 0.93f, 0.0f);
			f.pose.rotateZ("bolt", -70.0f * lift).shift("bolt", 0.0f, 0.0f, -7.5f * back);
			Vector3f pivot = mesh.pivot("bolt");
			// The handle point gets the same rotation about the bolt pivot and the same slide as
			// the bolt pose, so f.firing lands on the moving handle.
			Vector3f handle = new Vector3f(mesh.point("handle")).sub(pivot)
					.rotateZ(-70.0f * lift * Mth.DEG_TO_RAD).add(pivot)
					.add(0.0f, 0.0f, -7.5f * back);
			f.firing.lerp(handle, key(t, 0.67f, 0.0f, 0.72f, 1.0f, 0.96f, 1.0f, 1.0f, 0.0f));
		} else if (d.dry()) {
			Vector3f catchAt = mesh.point("charge");
			if (t >= 0.68f && t < 0.78f) {
				f.other.set(anchor).lerp(catchAt, smooth((t - 0.68f) / 0.10f));
			} else if (t >= 0.78f && t < 0.85f) {
				f.other.set(catchAt);
			} else if (t >= 0.85f) {
				f.other.set(catchAt).lerp(home, smooth((t - 0.85f) / 0.13f));
			}
		} else if (t >= 0.68f) {
			f.other.set(anchor).lerp(home, smooth((t - 0.68f) / 0.22f));
		}
	}

	private static void rocket(Mesh mesh, GunMotion.Doing d, GunMotion.Frame f) {
		float t = d.reload();
		float present = key(t, 0.0f, 0.0f, 0.14f, 1.0f, 0.86f, 1.0f, 1.0f, 0.0f);
		f.tip(-10.0f * present, 35.0f * present, 0.0f);
		f.bring(mesh.point("feed"), present, -0.02f, -0.06f, -0.12f);
		Vector3f home = mesh.point("hold");
		Vector3f anchor = mesh.pivot("mag").add(0.0f, -2.0f, 10.0f);
		// The rocket starts offset 7 sideways and 34 forward. It loses the sideways offset by
		// 0.54, reaches 25 forward by 0.52, and is fully seated by 0.68.
		Vector3f offset = new Vector3f(key(t, 0.4f, 7.0f, 0.54f, 0.0f), 0.0f,
				key(t, 0.4f, 34.0f, 0.52f, 25.0f, 0.68f, 0.0f));
		float hide = key(t, 0.0f, 0.0f, 0.22f, 1.0f, 0.32f, 1.0f, 0.46f, 0.0f);
		f.away.set(POCKET).mul(hide);
		f.pose.hide("mag", t < 0.33f);
		f.carry("mag", offset);
		// The hand waits at hold until 0.16, then reaches the offset rocket by 0.33, which is when
		// the rocket stops being hidden.
		if (t < 0.16f) {
			f.other.set(home);
		} else if (t < 0.33f) {
			f.other.set(home).lerp(new Vector3f(anchor).add(offset), smooth((t - 0.16f) / 0.17f));
		} else {
			f.other.set(anchor).add(offset);
		}
		Vector3f latch = mesh.point("charge");
		// These branches run after the ones above, so from 0.70 on they replace the hand's target
		// with the latch motion.
		if (t >= 0.70f && t < 0.80f) {
			f.other.set(anchor).lerp(latch, smooth((t - 0.70f) / 0.10f));
		} else if (t >= 0.80f && t < 0.85f) {
			f.other.set(latch);
		} else if (t >= 0.85f) {
			f.other.set(latch).lerp(home, smooth((t - 0.85f) / 0.13f));
		}
	}

	/**
	 * Rotates a point about the breech pivot around Y by GRENADE_OPEN × open degrees. At open =
	 * 0.5 that is -26°, matching the breech pose on the same frame.
	 */
	static Vector3f breechPoint(Mesh mesh, Vector3f point, float open) {
		Vector3f pivot = mesh.pivot("breech");
		return new Vector3f(point).sub(pivot).rotateY(GRENADE_OPEN * open * Mth.DEG_TO_RAD)
				.add(pivot);
	}

	static Vector3f grenadeGrip() {
		return new Vector3f(0.0f, -3.0f, 5.0f);
	}

	private static void grenade(Mesh mesh, GunMotion.Doing d, GunMotion.Frame f) {
		float t = d.reload();
		float present = key(t, 0.0f, 0.0f, 0.13f, 1.0f, 0.87f, 1.0f, 1.0f, 0.0f);
		// The breech opens between 0.14 and 0.26, stays open until 0.72, and is closed by 0.85.
		float open = key(t, 0.14f, 0.0f, 0.26f, 1.0f, 0.72f, 1.0f, 0.85f, 0.0f);
		f.tip(3.0f * present, -6.0f * present, -10.0f * present);
		f.bring(mesh.point("feed"), present, -0.02f, -0.045f, -0.055f);
		f.pose.rotateY("breech", GRENADE_OPEN * open);
		Vector3f home = mesh.point("hold");
		Vector3f release = mesh.point("charge");
		Vector3f handle = breechPoint(mesh, new Vector3f(2.2f, -1.5f, 4.0f), open);
		// The round is pulled 13 units back before 0.45, 10 at 0.51, and seated by 0.65.
		float withdraw = key(t, 0.45f, 13.0f, 0.51f, 10.0f, 0.65f, 0.0f);
		Vector3f local = new Vector3f(0.0f, 0.0f, -withdraw);
		Vector3f handAt = breechPoint(mesh, grenadeGrip().add(local), open);
		float hide = key(t, 0.34f, 0.0f, 0.43f, 1.0f, 0.46f, 1.0f, 0.56f, 0.0f);
		f.away.set(POCKET).mul(hide);
		// Brings the away offset into the gun's frame through the inverse of f.turn(), scales it
		// by 100 to mesh units, mirrors x and z, and undoes the breech angle, so the round is
		// shifted by that amount.
		Vector3f pocket = f.turn().conjugate().transform(new Vector3f(f.away)).mul(100.0f);
		pocket.set(-pocket.x, pocket.y, -pocket.z).rotateY(-GRENADE_OPEN * open * Mth.DEG_TO_RAD);
		Vector3f carried = new Vector3f(local).add(pocket);
		f.pose.hide("mag", t < 0.45f).shift("mag", carried.x, carried.y, carried.z);
		// The spent case slides back 9 units between 0.27 and 0.35.
		float extract = 9.0f * smooth((t - 0.27f) / 0.08f);
		// The case shows only on a dry reload, between 0.26 and 0.41, and falls 10 units from
		// 0.35.
		f.pose.hide("case", !d.dry() || t < 0.26f || t > 0.41f)
				.shift("case", 0.0f, -10.0f * smooth((t - 0.35f) / 0.06f), -extract);
		if (t < 0.13f) {
			f.other.set(home).lerp(release, smooth(t / 0.13f));
		} else if (t < 0.18f) {
			f.other.set(release).lerp(handle, smooth((t - 0.13f) / 0.05f));
		} else if (t < 0.27f) {
			// This blend starts at 0.23, so smooth() clamps the weight to 0 and the hand waits on
			// the handle from 0.18 to 0.23.
			f.other.set(handle).lerp(breechPoint(mesh, grenadeGrip(), open), smooth((t - 0.23f) / 0.04f));
		} else if (t < 0.35f) {
			f.other.set(breechPoint(mesh, grenadeGrip().add(0.0f, 0.0f, -extract), open));
		} else if (t < 0.45f) {
			f.other.set(breechPoint(mesh, grenadeGrip().add(0.0f, 0.0f, -9.0f), open))
					.lerp(handAt, smooth((t - 0.35f) / 0.10f));
		} else if (t < 0.67f) {
			f.other.set(handAt);
		} else if (t < 0.72f) {
			f.other.set(handAt).lerp(handle, smooth((t - 0.67f) / 0.05f));
		} else if (t < 0.85f) {
			f.other.set(handle);
		} else {
			f.other.set(handle).lerp(home, smooth((t - 0.85f) / 0.13f));
		}
	}

	/**
	 * Clamped quintic easing, 6t⁵ − 15t⁴ + 10t³, flat at both ends. For example, 0.5 maps to 0.5.
	 */
	private static float smooth(float t) {
		t = Mth.clamp(t, 0.0f, 1.0f);
		return t * t * t * (t * (t * 6.0f - 15.0f) + 10.0f);
	}

	/**
	 * stops holds ascending (time, value) pairs. Before the first time it returns the first value,
	 * between two times it blends their values with smooth(), and after the last time it returns
	 * the last value. For key(0.065, 0,0, 0.13,1) the fraction is 0.5, which gives 0.5.
	 */
	private static float key(float t, float... stops) {
		if (t <= stops[0]) {
			return stops[1];
		}
		for (int i = 2; i < stops.length; i += 2) {
			if (t < stops[i]) {
				return Mth.lerp(smooth((t - stops[i - 2]) / (stops[i] - stops[i - 2])),
						stops[i - 1], stops[i + 1]);
			}
		}
		return stops[stops.length - 1];
	}

	private ExpansionGunMotion() {
	}
}
