// Stand-in for Minecraft (not served by any registry): the client's sound output; no sound is played here.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundManager {
    public void play(SoundInstance sound) {}
}
