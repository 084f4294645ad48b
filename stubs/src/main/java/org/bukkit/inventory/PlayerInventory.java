// Stand-in for the Bukkit API, which no registry here serves: only what XEconomy calls.
package org.bukkit.inventory;

import java.util.HashMap;

import org.bukkit.Material;

/**
 * 36 slots; the held item is one of the hotbar slots 0-8.
 */
public class PlayerInventory extends Inventory {
    private static final int MAX_STACK = 64;

    private int heldItemSlot;

    public PlayerInventory() {
        super(36, "Inventory");
    }

    public int getHeldItemSlot() {
        return heldItemSlot;
    }

    public void setHeldItemSlot(int slot) {
        heldItemSlot = slot;
    }

    public ItemStack getItemInMainHand() {
        ItemStack held = getItem(heldItemSlot);
        return held == null ? new ItemStack(Material.AIR) : held;
    }

    public void setItemInMainHand(ItemStack item) {
        setItem(heldItemSlot, item);
    }

    /**
     * Fills similar stacks up to 64 first, then empty slots. What does not fit is returned, keyed
     * by its place among the items.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftovers = new HashMap<>();
        for (int index = 0; index < items.length; index++) {
            ItemStack item = items[index];
            int left = item.getAmount();
            for (int slot = 0; slot < getSize() && left > 0; slot++) {
                ItemStack stack = getItem(slot);
                if (stack != null && stack.isSimilar(item)) {
                    int moved = Math.min(left, MAX_STACK - stack.getAmount());
                    stack.setAmount(stack.getAmount() + moved);
                    left -= moved;
                }
            }
            for (int slot = 0; slot < getSize() && left > 0; slot++) {
                if (getItem(slot) == null) {
                    ItemStack stack = item.clone();
                    stack.setAmount(Math.min(left, MAX_STACK));
                    setItem(slot, stack);
                    left -= stack.getAmount();
                }
            }
            if (left > 0) {
                ItemStack leftover = item.clone();
                leftover.setAmount(left);
                leftovers.put(index, leftover);
            }
        }
        return leftovers;
    }
}
