// Stand-in for Minecraft (not served by any registry): a profiler the reload listeners receive; nothing is measured.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    /** The profiler that ignores everything, as the game's InactiveProfiler. */
    ProfilerFiller INACTIVE = new ProfilerFiller() {};
}
