// Stand-in for the Bukkit API, which no registry here serves: only what XEconomy calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * Reads and writes YAML through SnakeYAML; nested mappings become sections. An item stack is a
 * mapping tagged with "==: org.bukkit.inventory.ItemStack".
 */
public class YamlConfiguration extends FileConfiguration {
    private static final String ITEM_TAG = ItemStack.class.getName();

    /**
     * A file that cannot be read gives an empty configuration.
     */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        // Malformed YAML makes SnakeYAML throw here and the exception escapes; Bukkit's
        // loadConfiguration logs it and returns an empty configuration.
        if (new Yaml().load(reader) instanceof Map<?, ?> map) {
            fill(config, map);
        }
        return config;
    }

    @Override
    public void save(File file) throws IOException {
        file.getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            new Yaml(options).dump(toMap(this), writer);
        }
    }

    private static void fill(ConfigurationSection section, Map<?, ?> map) {
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            String key = String.valueOf(entry.getKey());
            // Only item stacks are rebuilt from a "==" tag; Bukkit rebuilds any registered
            // serializable class.
            if (entry.getValue() instanceof Map<?, ?> child && ITEM_TAG.equals(child.get("=="))) {
                section.set(key, ItemStack.deserialize(child));
            } else if (entry.getValue() instanceof Map<?, ?> child) {
                fill(section.createSection(key), child);
            } else {
                section.set(key, entry.getValue());
            }
        }
    }

    private static Map<String, Object> toMap(ConfigurationSection section) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : section.getKeys(false)) {
            Object value = section.get(key);
            if (value instanceof ItemStack item) {
                Map<String, Object> tagged = new LinkedHashMap<>();
                tagged.put("==", ITEM_TAG);
                tagged.putAll(item.serialize());
                value = tagged;
            }
            map.put(key, value instanceof ConfigurationSection child ? toMap(child) : value);
        }
        return map;
    }
}
