// A stand-in for Minecraft's net.minecraft.client.resources.sounds.SimpleSoundInstance, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

/** A sound to play once on the client, with its pitch and volume. */
public class SimpleSoundInstance {
    public final SoundEvent sound;
    public final float volume, pitch;

    public SimpleSoundInstance(SoundEvent sound, float volume, float pitch) { this.sound = sound; this.volume = volume; this.pitch = pitch; }

    /** A sound for the interface, not placed in the world. */
    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) { return new SimpleSoundInstance(sound, volume, pitch); }
}
