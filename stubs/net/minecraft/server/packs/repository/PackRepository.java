// Stand-in for Minecraft (not served by any registry): the packs on the class path (each class-path root holding data/ or assets/, named by its fabric.mod.json id) and which are selected.
package net.minecraft.server.packs.repository;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;

public final class PackRepository {
    /** One pack: its id and the folder (or jar root) holding its data/ and assets/. */
    public record Pack(String id, Path root) {}

    /** Bottom to top: the first class-path entry is the top pack, as it wins class loading too. */
    private final List<Pack> available;
    private List<String> selected;

    public PackRepository() {
        this.available = discover();
        this.selected = available.stream().map(Pack::id).toList();
    }

    public Collection<String> getSelectedIds() {
        return selected;
    }

    /** Host side: selects these packs (unknown ids are an error), keeping the repository's stacking order. */
    public void setSelected(Collection<String> ids) {
        for (String id : ids) {
            if (available.stream().noneMatch(pack -> pack.id().equals(id))) {
                throw new IllegalArgumentException("Unknown pack " + id);
            }
        }
        this.selected = available.stream().map(Pack::id).filter(ids::contains).toList();
    }

    /** Host side: the selected packs' files of one type, bottom to top. */
    public ResourceManager createResourceManager(PackType type) {
        return new ResourceManager(type, available.stream().filter(pack -> selected.contains(pack.id())).toList());
    }

    private static List<Pack> discover() {
        List<Path> roots = new ArrayList<>();
        ClassLoader loader = PackRepository.class.getClassLoader();
        for (PackType type : PackType.values()) {
            List<Path> ofType = new ArrayList<>();
            try {
                Enumeration<URL> urls = loader.getResources(type.getDirectory());
                while (urls.hasMoreElements()) {
                    Path root = rootOf(urls.nextElement(), type.getDirectory());
                    if (root != null) ofType.add(root);
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Could not look for packs on the class path", e);
            }
            // Each type's roots keep their class-path order: one not placed yet goes just before
            // the next root of its type that is.
            int at = roots.size();
            for (Path root : ofType.reversed()) {
                int placed = roots.indexOf(root);
                if (placed >= 0) at = placed;
                else roots.add(at, root);
            }
        }
        List<Pack> packs = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (Path root : roots) {
            String id = packId(root);
            String unique = id;
            for (int n = 2; ids.contains(unique); n++) unique = id + "_" + n;
            ids.add(unique);
            packs.add(new Pack(unique, root));
        }
        Collections.reverse(packs);
        return List.copyOf(packs);
    }

    private static Path rootOf(URL url, String directory) {
        try {
            if (url.getProtocol().equals("file")) {
                return Path.of(url.toURI()).getParent();
            }
            if (url.getProtocol().equals("jar")) {
                String spec = url.toString();
                URI jar = new URI(spec.substring(0, spec.indexOf("!/")));
                FileSystem fileSystem;
                try {
                    fileSystem = FileSystems.newFileSystem(jar, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    fileSystem = FileSystems.getFileSystem(jar);
                }
                return fileSystem.getPath("/");
            }
        } catch (URISyntaxException | IOException e) {
            throw new IllegalStateException("Could not open the pack at " + url, e);
        }
        return null;
    }

    /** The "id" of the root's fabric.mod.json, else the root's own name. */
    private static String packId(Path root) {
        Path modJson = root.resolve("fabric.mod.json");
        if (Files.isRegularFile(modJson)) {
            try (Reader reader = Files.newBufferedReader(modJson, StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (json.has("id")) return json.get("id").getAsString();
            } catch (IOException | RuntimeException e) {
                // falls back to the folder name
            }
        }
        Path name = root.getFileName();
        return name == null ? root.toString() : name.toString();
    }
}
