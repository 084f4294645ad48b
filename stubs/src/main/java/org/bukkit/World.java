// Stand-in for the Bukkit API, which no registry here serves: only what XEconomy calls.
package org.bukkit;

import java.io.PrintStream;

import org.bukkit.inventory.ItemStack;

/**
 * The stand-in server's one world. An item dropped in it is printed and lies there; nothing picks
 * it up.
 */
public class World {
    private final PrintStream out;

    public World(PrintStream out) {
        this.out = out;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        out.println(item + " dropped at " + location);
    }
}
