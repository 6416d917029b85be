// Stand-in for Minecraft (not served by any registry): something that rereads its data when the packs reload (here synchronously).
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    void reload(ResourceManager manager);
}
