// Stand-in for Minecraft (not served by any registry): one file of one pack.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Unlike the game's Resource, it has no metadata.
 */
public final class Resource {
    private final String packId;
    private final Path path;

    public Resource(String packId, Path path) {
        this.packId = packId;
        this.path = path;
    }

    public BufferedReader openAsReader() throws IOException {
        return Files.newBufferedReader(path, StandardCharsets.UTF_8);
    }

    public java.io.InputStream open() throws IOException {
        return Files.newInputStream(path);
    }

    public String sourcePackId() {
        return packId;
    }
}
