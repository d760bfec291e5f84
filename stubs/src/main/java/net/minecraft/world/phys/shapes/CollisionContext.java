// A stand-in for Minecraft's net.minecraft.world.phys.shapes.CollisionContext, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.phys.shapes;

/** Who asks for a shape; the stand-in's shapes do not depend on it. */
public class CollisionContext {
    private static final CollisionContext EMPTY = new CollisionContext();

    public static CollisionContext empty() { return EMPTY; }
}
