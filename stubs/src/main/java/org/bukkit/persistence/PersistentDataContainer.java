// Stand-in for the Bukkit API, which no registry here serves: only what XEconomy calls.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public PersistentDataContainer() {
    }

    public PersistentDataContainer(PersistentDataContainer other) {
        values.putAll(other.values);
    }

    public <P, C> void set(NamespacedKey key, PersistentDataType<P, C> type, C value) {
        values.put(key, value);
    }

    /**
     * The value under the key, or null when there is none.
     */
    public <P, C> C get(NamespacedKey key, PersistentDataType<P, C> type) {
        return type.getComplexType().cast(values.get(key));
    }

    /**
     * Each value under "namespace:key".
     */
    public Map<String, Object> serialize() {
        Map<String, Object> serialized = new TreeMap<>();
        values.forEach((key, value) -> serialized.put(key.namespace() + ":" + key.key(), value));
        return serialized;
    }

    public static PersistentDataContainer deserialize(Map<?, ?> serialized) {
        PersistentDataContainer container = new PersistentDataContainer();
        serialized.forEach((key, value) -> {
            String[] parts = String.valueOf(key).split(":", 2);
            container.values.put(new NamespacedKey(parts[0], parts[1]), value);
        });
        return container;
    }
}
