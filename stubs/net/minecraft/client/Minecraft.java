// Stand-in for Minecraft (not served by any registry): the client; so far it only runs tasks handed to its thread (here, at once).
package net.minecraft.client;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        task.run();
    }

    /** The level the client shows, null while not in a world (the host sets it). */
    public net.minecraft.client.multiplayer.ClientLevel level;
    private final net.minecraft.client.resources.model.AtlasManager atlasManager =
            new net.minecraft.client.resources.model.AtlasManager();
    private final net.minecraft.client.resources.model.ModelManager modelManager =
            new net.minecraft.client.resources.model.ModelManager();
    private final net.minecraft.client.renderer.item.ItemModelResolver itemModelResolver =
            new net.minecraft.client.renderer.item.ItemModelResolver(atlasManager);
    private net.minecraft.server.packs.resources.ResourceManager resourceManager;

    public net.minecraft.client.resources.model.AtlasManager getAtlasManager() {
        return atlasManager;
    }

    public net.minecraft.client.resources.model.ModelManager getModelManager() {
        return modelManager;
    }

    public net.minecraft.client.renderer.item.ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    /** The client's resource packs (the assets/ of the class-path packs), read once. */
    public synchronized net.minecraft.server.packs.resources.ResourceManager getResourceManager() {
        if (resourceManager == null) {
            resourceManager = new net.minecraft.server.packs.repository.PackRepository()
                    .createResourceManager(net.minecraft.server.packs.PackType.CLIENT_RESOURCES);
        }
        return resourceManager;
    }
}
