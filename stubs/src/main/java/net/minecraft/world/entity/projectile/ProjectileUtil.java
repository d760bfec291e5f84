// A stand-in for Minecraft's net.minecraft.world.entity.projectile.ProjectileUtil, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {}

    public static HitResult getHitResultOnMoveVector(Entity mover, Predicate<Entity> filter) {
        Vec3 from = mover.position(), to = from.add(mover.getDeltaMovement());
        HitResult hit = mover.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mover));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        EntityHitResult struck = getEntityHitResult(mover.level(), mover, from, to,
                mover.getBoundingBox().expandTowards(mover.getDeltaMovement()).inflate(1), filter);
        return struck != null ? struck : hit;
    }

    public static EntityHitResult getEntityHitResult(Level level, Entity mover, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter) {
        return getEntityHitResult(level, mover, from, to, area, filter, 0.3F);
    }

    public static EntityHitResult getEntityHitResult(Level level, Entity mover, Vec3 from, Vec3 to, AABB area, Predicate<Entity> filter, float margin) {
        EntityHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity entity : level.getEntities(mover, area, filter)) {
            AABB box = entity.getBoundingBox().inflate(margin);
            Vec3 at = box.contains(from) ? from : box.clip(from, to).orElse(null);
            if (at == null) continue;
            double d = from.distanceToSqr(at);
            // Here the hit keeps the point where the line meets the inflated box, whereas
            // Minecraft's overload taking a Level builds its EntityHitResult from the entity
            // alone, so the location is the entity's position.
            if (d < bestDistance) { bestDistance = d; best = new EntityHitResult(entity, at); }
        }
        return best;
    }
}
