// Stand-in for Minecraft (not served by any registry): the client's sound output; played sounds are recorded.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    private final List<SoundInstance> played = new ArrayList<>();

    public void play(SoundInstance sound) {
        played.add(sound);
    }

    /** Host: the sounds played so far, oldest first. */
    public List<SoundInstance> played() {
        return played;
    }
}
