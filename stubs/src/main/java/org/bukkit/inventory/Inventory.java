// Stand-in for the Bukkit API, which no registry here serves: only what XEconomy calls.
package org.bukkit.inventory;

import org.bukkit.Material;

/**
 * Numbered slots; an empty slot, or one set to AIR, holds null.
 */
public class Inventory {
    private final ItemStack[] contents;
    private final String title;

    public Inventory(int size, String title) {
        this.contents = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return contents.length;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return contents[slot];
    }

    public void setItem(int slot, ItemStack item) {
        contents[slot] = item == null || item.getType() == Material.AIR ? null : item;
    }
}
