// Stand-in for the Bukkit API, which no registry here serves: only what XEconomy calls.
package org.bukkit.entity;

import java.io.PrintStream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;

/**
 * A player on the stand-in server. What the player is shown is printed as "[NAME] text", without
 * colour codes.
 */
public class Player extends OfflinePlayer implements HumanEntity, CommandSender {
    private final PrintStream out;
    private final World world;
    private final PlayerInventory inventory = new PlayerInventory();
    private InventoryView openInventory;

    public Player(String name, PrintStream out, World world) {
        super(name);
        this.out = out;
        this.world = world;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return new Location(getName() + "'s feet");
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(getUniqueId()) == this;
    }

    public boolean hasPermission(String permission) {
        return Bukkit.getServer().hasPermission(this, permission);
    }

    @Override
    public void sendMessage(String message) {
        out.println("[" + getName() + "] " + ChatColor.stripColor(message));
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /**
     * The menu this player has open, or null.
     */
    public InventoryView getOpenInventory() {
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        openInventory = new InventoryView(inventory);
        show("menu " + inventory.getTitle(), inventory);
    }

    public void closeInventory() {
        openInventory = null;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        Objective sidebar = scoreboard.getObjective(DisplaySlot.SIDEBAR);
        if (sidebar != null) {
            sendMessage("sidebar " + sidebar.getDisplayName() + ": " + String.join(", ", sidebar.getEntries()));
        }
    }

    /**
     * Prints the heading, then each filled slot with its number.
     */
    public void show(String heading, Inventory inventory) {
        sendMessage(heading);
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) {
                sendMessage("  " + slot + ": " + inventory.getItem(slot));
            }
        }
    }
}
