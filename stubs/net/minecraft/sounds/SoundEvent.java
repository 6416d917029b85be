// Stand-in for Minecraft (not served by any registry): a named sound (no audio is played).
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public final class SoundEvent {
    private final Identifier location;

    private SoundEvent(Identifier location) {
        this.location = location;
    }

    /** A sound heard over a distance that grows with the volume it is played at. */
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location);
    }

    @Override
    public String toString() {
        return location.toString();
    }
}
