// A stand-in for Minecraft's net.minecraft.client.model.geom.EntityModelSet, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
