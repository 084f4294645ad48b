// Stand-in for the Bukkit API, which no registry here serves: only what XEconomy calls.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.setItemMeta(meta);
        return copy;
    }

    /**
     * A copy of the stack's meta, to change and set back; null for AIR.
     */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) {
            return null;
        }
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    /**
     * The same type and the same meta; the amounts may differ.
     */
    public boolean isSimilar(ItemStack other) {
        return type == other.type && metaValues().equals(other.metaValues());
    }

    private Map<String, Object> metaValues() {
        return meta == null ? Map.of() : meta.serialize();
    }

    /**
     * Type, amount and, when set, meta, as YAML stores them.
     */
    public Map<String, Object> serialize() {
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("type", type.name());
        values.put("amount", amount);
        if (meta != null) {
            values.put("meta", meta.serialize());
        }
        return values;
    }

    public static ItemStack deserialize(Map<?, ?> values) {
        ItemStack item = new ItemStack(Material.matchMaterial(String.valueOf(values.get("type"))), ((Number) values.get("amount")).intValue());
        if (values.get("meta") instanceof Map<?, ?> meta) {
            item.setItemMeta(ItemMeta.deserialize(meta));
        }
        return item;
    }

    @Override
    public String toString() {
        return type + " x" + amount + (meta == null ? "" : meta.toString());
    }
}
