// A stand-in for Minecraft's net.minecraft.world.entity.ai.attributes.Attributes, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

public class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = Holder.direct(new Attribute(20));
    public static final Holder<Attribute> MOVEMENT_SPEED = Holder.direct(new Attribute(0.1));
}
