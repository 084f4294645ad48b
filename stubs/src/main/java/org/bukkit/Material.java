// Stand-in for the Bukkit API, which no registry here serves: only what XEconomy calls.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, ARROW, COMPASS, SUNFLOWER, CHEST, BREAD, TORCH, IRON_INGOT, DIAMOND;

    /**
     * Any case, with or without the "minecraft:" prefix; null when no material has that name.
     */
    public static Material matchMaterial(String name) {
        String key = name.toUpperCase(Locale.ROOT);
        if (key.startsWith("MINECRAFT:")) {
            key = key.substring("MINECRAFT:".length());
        }
        for (Material material : values()) {
            if (material.name().equals(key)) {
                return material;
            }
        }
        return null;
    }
}
