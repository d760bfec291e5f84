// A stand-in for Minecraft's net.minecraft.world.entity.ai.navigation.PathNavigation, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Walks a mob straight at a target point; no path finding. */
public class PathNavigation {
    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) { this.mob = mob; }
    public boolean moveTo(double x, double y, double z, double speed) { target = new Vec3(x, y, z); this.speed = speed; return true; }
    public void stop() { target = null; }

    public void tick() {
        if (target == null) return;
        Vec3 way = new Vec3(target.x - mob.getX(), 0, target.z - mob.getZ());
        if (way.length() < 0.5) { stop(); return; }
        Vec3 step = way.normalize().scale(mob.getSpeed() * speed);
        mob.setDeltaMovement(step.x, mob.getDeltaMovement().y, step.z);
    }
}
