// Stand-in for Minecraft (not served by any registry): a reload listener that first prepares a value from the packs, then applies it.
package net.minecraft.server.packs.resources;

import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimplePreparableReloadListener<T> implements PreparableReloadListener {
    protected abstract T prepare(ResourceManager manager, ProfilerFiller profiler);

    protected abstract void apply(T prepared, ResourceManager manager, ProfilerFiller profiler);

    @Override
    public final void reload(ResourceManager manager) {
        ProfilerFiller profiler = ProfilerFiller.INACTIVE;
        apply(prepare(manager, profiler), manager, profiler);
    }
}
