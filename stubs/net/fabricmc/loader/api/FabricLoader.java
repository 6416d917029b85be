// Stand-in for the Fabric loader (not served by any registry): the loader's view of the game folder; configs live in run/config under the working directory.
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /** run/config under the working directory, created when first asked for (as the loader does at start). */
    public Path getConfigDir() {
        Path dir = Path.of("run", "config").toAbsolutePath();
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException("Could not create the config folder " + dir, e);
        }
        return dir;
    }
}
