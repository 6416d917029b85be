// Stand-in for Mod Menu (not served by any registry): a mod's "modmenu" entry point, asked for the factory of its config screen.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    ConfigScreenFactory<?> getModConfigScreenFactory();
}
