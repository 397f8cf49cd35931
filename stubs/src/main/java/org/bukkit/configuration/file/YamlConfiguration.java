package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's YamlConfiguration on SnakeYAML: values under dotted paths of nested maps.
 */
public class YamlConfiguration {

    private Map<String, Object> root = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                Object data = new Yaml().load(reader);
                if (data instanceof Map) {
                    config.root = (Map<String, Object>) data;
                }
            } catch (IOException e) {
                // Bukkit logs read and parse errors and returns an empty configuration; here they
                // are thrown.
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    /**
     * The top-level keys; the plugin asks for no deeper ones.
     */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(root.keySet());
    }

    private Object get(String path) {
        Object node = root;
        for (String key : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) {
                return null;
            }
            node = map.get(key);
        }
        return node;
    }

    public String getString(String path) {
        return getString(path, null);
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    public List<Long> getLongList(String path) {
        List<Long> result = new ArrayList<>();
        List<?> list = getList(path);
        for (Object value : list != null ? list : List.of()) {
            if (value instanceof Number number) {
                result.add(number.longValue());
            } else if (value instanceof String text) {
                try {
                    result.add(Long.valueOf(text.trim()));
                } catch (NumberFormatException ignored) {
                    // Bukkit skips what is not a number, too.
                }
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            // An existing non-map value on the path fails this cast, whereas Bukkit replaces it
            // with a new section.
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], k -> new LinkedHashMap<String, Object>());
        }
        // A null value is stored as a null entry, whereas Bukkit removes the key.
        section.put(keys[keys.length - 1], value);
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(root));
    }
}
