// A stand-in for Minecraft's com.mojang.math.Axis, written for this mod's tests; not Minecraft itself.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Makes rotations about a fixed axis. */
@FunctionalInterface
public interface Axis {
    Axis XP = of(new Vector3f(1, 0, 0)), YP = of(new Vector3f(0, 1, 0)), ZP = of(new Vector3f(0, 0, 1));

    Quaternionf rotation(float radians);
    default Quaternionf rotationDegrees(float degrees) { return rotation((float) Math.toRadians(degrees)); }

    private static Axis of(Vector3f axis) { return r -> new Quaternionf().rotationAxis(r, axis); }
}
