// Stand-in for the Bukkit API, which no registry here serves: only what XEconomy calls.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.persistence.PersistentDataContainer;

/**
 * Keeps the display name, lore and persistent data in plain fields and turns them into a map. It
 * is a concrete class here, whereas Bukkit's ItemMeta is an interface whose instances come from
 * items.
 */
public class ItemMeta {
    private String displayName;
    private List<String> lore;
    private PersistentDataContainer persistentData = new PersistentDataContainer();

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return persistentData;
    }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.displayName = displayName;
        copy.setLore(lore);
        copy.persistentData = new PersistentDataContainer(persistentData);
        return copy;
    }

    /**
     * The display name, lore and persistent data that are set, as YAML stores them.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> values = new LinkedHashMap<>();
        if (displayName != null) {
            values.put("display-name", displayName);
        }
        if (lore != null) {
            values.put("lore", new ArrayList<>(lore));
        }
        Map<String, Object> data = persistentData.serialize();
        if (!data.isEmpty()) {
            values.put("data", data);
        }
        return values;
    }

    public static ItemMeta deserialize(Map<?, ?> values) {
        ItemMeta meta = new ItemMeta();
        meta.displayName = (String) values.get("display-name");
        if (values.get("lore") instanceof List<?> lore) {
            meta.lore = new ArrayList<>();
            lore.forEach(line -> meta.lore.add(String.valueOf(line)));
        }
        if (values.get("data") instanceof Map<?, ?> data) {
            meta.persistentData = PersistentDataContainer.deserialize(data);
        }
        return meta;
    }

    /**
     * The display name and each lore line, as a menu shows them.
     */
    @Override
    public String toString() {
        return (displayName == null ? "" : " " + displayName) + (lore == null ? "" : " | " + String.join(" | ", lore));
    }
}
