// Stand-in for Minecraft (not served by any registry): a sound the client plays.
package net.minecraft.client.resources.sounds;

public interface SoundInstance {
}
