// A stand-in for Minecraft's net.minecraft.world.level.block.SoundType, written for this mod's tests; not Minecraft itself.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone"), WOOD = new SoundType("wood"), GRAVEL = new SoundType("gravel"),
        METAL = new SoundType("metal");

    private final SoundEvent breakSound, placeSound, hitSound;

    /**
     * The game's constructor takes volume, pitch and five sound events, not a name.
     */
    public SoundType(String name) {
        breakSound = event(name, "break"); placeSound = event(name, "place"); hitSound = event(name, "hit");
    }

    private static SoundEvent event(String name, String what) { return SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block." + name + "." + what)); }

    public SoundEvent getHitSound() { return hitSound; }
}
