// Stand-in for Minecraft (not served by any registry): a sound the client plays.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    SoundEvent sound();
}
