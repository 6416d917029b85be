// Stand-in for the Fabric loader (not served by any registry): the main entry point a mod names in fabric.mod.json.
package net.fabricmc.api;

@FunctionalInterface
public interface ModInitializer {
    void onInitialize();
}
