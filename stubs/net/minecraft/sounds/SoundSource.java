// Stand-in for Minecraft (not served by any registry): the volume channel a sound plays on.
package net.minecraft.sounds;

public enum SoundSource {
    BLOCKS,
    PLAYERS
}
