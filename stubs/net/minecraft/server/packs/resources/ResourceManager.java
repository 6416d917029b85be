// Stand-in for Minecraft (not served by any registry): the files of a stack of packs (bottom to top) under one pack type's folder, found by id or listed by directory.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.PackRepository;

public final class ResourceManager {
    private final PackType type;
    private final List<PackRepository.Pack> packs;

    /** {@code packs} from the bottom of the stack to the top; a file in a higher pack overrides a lower one. */
    public ResourceManager(PackType type, List<PackRepository.Pack> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    /** Every pack's copy of the file, bottom to top. */
    public List<Resource> getResourceStack(Identifier id) {
        List<Resource> stack = new ArrayList<>();
        for (PackRepository.Pack pack : packs) {
            Path file = folder(pack, id.getNamespace()).resolve(id.getPath());
            if (Files.isRegularFile(file)) {
                stack.add(new Resource(pack.id(), file));
            }
        }
        return stack;
    }

    /** The top pack's copy of the file, if any pack has it. */
    public java.util.Optional<Resource> getResource(Identifier id) {
        List<Resource> stack = getResourceStack(id);
        return stack.isEmpty() ? java.util.Optional.empty() : java.util.Optional.of(stack.get(stack.size() - 1));
    }

    /** The top copy of each file under {@code directory} whose id passes the filter, by id (e.g. ns:recipe/x.json). */
    public Map<Identifier, Resource> listResources(String directory, Predicate<Identifier> filter) {
        Map<Identifier, Resource> top = new TreeMap<>(Comparator.comparing(Identifier::toString));
        listResourceStacks(directory, filter).forEach((id, stack) -> top.put(id, stack.get(stack.size() - 1)));
        return top;
    }

    /** Every copy of each file under {@code directory} whose id passes the filter, bottom to top. */
    public Map<Identifier, List<Resource>> listResourceStacks(String directory, Predicate<Identifier> filter) {
        Map<Identifier, List<Resource>> found = new TreeMap<>(Comparator.comparing(Identifier::toString));
        for (PackRepository.Pack pack : packs) {
            Path base = pack.root().resolve(type.getDirectory());
            if (!Files.isDirectory(base)) {
                continue;
            }
            for (Path namespaceDir : list(base)) {
                String namespace = namespaceDir.getFileName().toString().replace("/", "");
                Path start = namespaceDir.resolve(directory);
                if (!Files.isDirectory(start)) {
                    continue;
                }
                try (Stream<Path> files = Files.walk(start)) {
                    for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile).sorted()::iterator) {
                        Identifier id = Identifier.tryParse(namespace + ":" + relative(namespaceDir, file));
                        if (id != null && filter.test(id)) {
                            found.computeIfAbsent(id, k -> new ArrayList<>()).add(new Resource(pack.id(), file));
                        }
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException("Could not list " + start, e);
                }
            }
        }
        Map<Identifier, List<Resource>> result = new LinkedHashMap<>();
        found.forEach((id, stack) -> result.put(id, List.copyOf(stack)));
        return result;
    }

    private Path folder(PackRepository.Pack pack, String namespace) {
        return pack.root().resolve(type.getDirectory()).resolve(namespace);
    }

    private static List<Path> list(Path dir) {
        try (Stream<Path> children = Files.list(dir)) {
            return children.filter(Files::isDirectory).sorted().toList();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not list " + dir, e);
        }
    }

    private static String relative(Path from, Path file) {
        StringBuilder path = new StringBuilder();
        for (Path part : from.relativize(file)) {
            if (!path.isEmpty()) path.append('/');
            path.append(part.toString().replace("/", ""));
        }
        return path.toString();
    }
}
