// A stand-in for Minecraft's net.minecraft.client.sounds.SoundManager, written for this mod's tests; not Minecraft itself.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;

/** Plays nothing; keeps every sound asked for. */
public class SoundManager {
    public final List<SimpleSoundInstance> played = new ArrayList<>();

    public void play(SimpleSoundInstance sound) { played.add(sound); }
}
