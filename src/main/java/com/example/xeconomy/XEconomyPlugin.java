/*
 * Runs a player economy on a Bukkit server: per-player balances, a config-driven shop with buy and
 * sell prices, and a player auction house, reached through chat commands and chest-style menus.
 * onCommand routes each command to a handler, and handlers and menu clicks read and change the
 * shared balances map and auctions list. Most balance changes go through depositBalance or
 * withdrawBalance, which save balances.yml and refresh the sidebar scoreboard; /econ set writes
 * the map directly. Menu items carry a tag string under menuKey that onInventoryClick reads to
 * decide what a click does, while per-player menu state and two prompt maps turn the next chat
 * message into a search term or a price. onEnable must set the file paths and key before loading
 * data, and onDisable writes balances and auctions back to disk.
 */
package com.example.xeconomy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Score;
import org.bukkit.scoreboard.Scoreboard;

/**
 * Serves as the plugin, the executor of every command it registers, and the event listener; all
 * state lives in the fields below and is touched from command and event handlers.
 */
public final class XEconomyPlugin extends JavaPlugin implements Listener {

    /**
     * Balance per player UUID; players absent from the map read as 0.0 through getBalance. Loaded
     * from balances.yml on enable and written back in full after each change.
     */
    private final Map<UUID, Double> balances = new HashMap<>();
    /**
     * Keyed by the lowercased config key, which is also the id stored in shop menu tags and typed
     * after /shop. Rebuilt by loadShopEntries.
     */
    private final Map<String, ShopEntry> shopEntries = new HashMap<>();
    /**
     * Open listings in insertion order; menus show a filtered, sorted copy, and saveAuctions
     * writes the whole list after each add or removal.
     */
    private final List<Auction> auctions = new ArrayList<>();

    /**
     * Page, sort and search per player, created on first use by computeIfAbsent, so a player keeps
     * them between menu openings.
     */
    private final Map<UUID, AuctionMenuState> auctionMenuStates = new HashMap<>();
    /**
     * Players whose next chat message is a listing price; only the key's presence is checked, and
     * the value put is always true.
     */
    private final Map<UUID, Boolean> pendingAuctionSell = new HashMap<>();
    /**
     * Players whose next chat message is a search term; used as a flag set like the map above.
     */
    private final Map<UUID, Boolean> pendingAuctionSearch = new HashMap<>();

    private File balancesFile;
    private File auctionsFile;
    /**
     * Key under which each menu item stores its action tag, such as shop:<id> or auction:<id>;
     * items without it are ignored by the click handler.
     */
    private NamespacedKey menuKey;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only when none exists, so getConfig has shop and
        // sell-price sections to read.
        saveDefaultConfig();
        balancesFile = new File(getDataFolder(), "balances.yml");
        auctionsFile = new File(getDataFolder(), "auctions.yml");

        // Created before any menu is built, since openShopGui, openAuctionGui and onInventoryClick
        // all read it.
        this.menuKey = new NamespacedKey(this, "menu_item");

        // The loaders need the file fields set above.
        loadBalances();
        loadShopEntries();
        loadAuctions();

        // Registers the @EventHandler methods of this class for join, chat and inventory clicks.
        getServer().getPluginManager().registerEvents(this, this);
        registerCommand("shop");
        registerCommand("sell");
        registerCommand("ah");
        registerCommand("auctionhouse");
        registerCommand("money");
        registerCommand("pay");
        registerCommand("econ");

        // Players already online when the plugin is enabled get no join event, so their sidebar is
        // built here.
        for (Player player : Bukkit.getOnlinePlayers()) {
            updateScoreboard(player);
        }
    }

    /**
     * Makes this class the executor for a command declared in plugin.yml; getCommand returns null
     * for undeclared names, which are logged and skipped instead of failing the whole enable.
     */
    private void registerCommand(final String name) {
        final PluginCommand command = this.getCommand(name);
        if (command == null) {
            this.getLogger().warning("Command /" + name + " is not defined in plugin.yml; skipping registration.");
            return;
        }
        command.setExecutor(this);
    }

    @Override
    public void onDisable() {
        // Writes both stores once more on shutdown.
        saveBalances();
        saveAuctions();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every command acts on the sender's inventory or balance, so a non-player sender gets a
        // message instead.
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be run by a player.");
            return true;
        }

        // Switches on the registered command name, not the typed label, so aliases reach the same
        // handler; ah and auctionhouse share one.
        switch (command.getName().toLowerCase(Locale.ROOT)) {
            case "shop" -> {
                return handleShop(player, args);
            }
            case "sell" -> {
                return handleSell(player, args);
            }
            case "ah", "auctionhouse" -> {
                return handleAuctionHouse(player, args);
            }
            case "money" -> {
                return handleMoney(player);
            }
            case "pay" -> {
                return handlePay(player, args);
            }
            case "econ" -> {
                return handleAdmin(player, args);
            }
        }

        // Reached only for a command name not listed above; returning false makes Bukkit show the
        // command's usage.
        return false;
    }

    /**
     * Builds the balance sidebar for each joining player.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        updateScoreboard(event.getPlayer());
    }

    /**
     * Takes the next chat message of a player with a pending menu prompt. The search prompt is
     * checked before the sell prompt, each flag is removed before handling so only one message is
     * consumed, and the event is cancelled so the text is not broadcast.
     */
    @EventHandler
    public void onPlayerChat(PlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // Chat input answering a prompt opened from the auction menu
        if (pendingAuctionSearch.containsKey(uuid)) {
            event.setCancelled(true);
            pendingAuctionSearch.remove(uuid);

            String query = event.getMessage().trim();
            // Typing cancel keeps the old filter; any other text replaces it and returns to the
            // first page, since the old page number may lie past the end of the filtered list.
            if (!query.equalsIgnoreCase("cancel")) {
                AuctionMenuState state = auctionMenuStates.computeIfAbsent(uuid, key -> new AuctionMenuState());
                state.searchQuery = query;
                state.page = 0;
                player.sendMessage(ChatColor.GREEN + "Search filter set to: " + query);
            } else {
                player.sendMessage(ChatColor.GRAY + "Search canceled.");
            }

            // The menu reopens after either outcome, as it was closed when the prompt was set.
            openAuctionGui(player);
            return;
        }

        if (pendingAuctionSell.containsKey(uuid)) {
            event.setCancelled(true);
            pendingAuctionSell.remove(uuid);

            String message = event.getMessage().trim();
            // Cancel ends without reopening the menu, unlike the other outcomes of this prompt.
            if (message.equalsIgnoreCase("cancel")) {
                player.sendMessage(ChatColor.GRAY + "Auction listing canceled.");
                return;
            }

            try {
                // Lists exactly one item from the held stack; createAuctionFromHeldItem refuses
                // non-finite or non-positive prices and an empty hand, and the menu reopens
                // afterwards.
                double price = Double.parseDouble(message);
                createAuctionFromHeldItem(player, price, 1);
            } catch (NumberFormatException ex) {
                player.sendMessage(ChatColor.RED + "Please enter a valid number for the price.");
            }

            openAuctionGui(player);
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        String title = event.getView().getTitle();
        if (!title.equals(ChatColor.GOLD + "Shop") && !title.equals(ChatColor.GOLD + "Auction House")) {
            return;
        }

        // Every click in these views is cancelled, so no item can be moved in or out of the menu,
        // including clicks on empty slots or untagged items.
        event.setCancelled(true);
        if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR) {
            return;
        }

        ItemStack clicked = event.getCurrentItem();
        ItemMeta meta = clicked.getItemMeta();
        if (meta == null) {
            return;
        }

        PersistentDataContainer pdc = meta.getPersistentDataContainer();
        // The action tag set by openShopGui, openAuctionGui or createActionItem.
        String data = pdc.get(menuKey, PersistentDataType.STRING);
        if (data == null) {
            return;
        }

        // Buys one of the entry; the menu closes afterwards whether or not the purchase succeeded.
        if (title.equals(ChatColor.GOLD + "Shop") && data.startsWith("shop:")) {
            buyShopEntry(player, data.substring("shop:".length()));
            player.closeInventory();
            return;
        }

        if (title.equals(ChatColor.GOLD + "Auction House")) {
            // The control tags are tested before the generic auction: prefix at the end, which
            // would try to parse them as listing ids.
            if (data.equals("auction:page-last")) {
                AuctionMenuState state = auctionMenuStates.computeIfAbsent(player.getUniqueId(), key -> new AuctionMenuState());
                // Steps back one page, never below the first.
                state.page = Math.max(0, state.page - 1);
                openAuctionGui(player);
                return;
            }
            if (data.equals("auction:search")) {
                // Closes the menu and hands the next chat message to onPlayerChat as a search
                // term.
                pendingAuctionSearch.put(player.getUniqueId(), true);
                player.closeInventory();
                player.sendMessage(ChatColor.YELLOW + "Type a search term in chat to filter auctions, or type cancel.");
                return;
            }
            if (data.equals("auction:sort")) {
                AuctionMenuState state = auctionMenuStates.computeIfAbsent(player.getUniqueId(), key -> new AuctionMenuState());
                // Cycles 0 newest, 1 cheapest, 2 most expensive, then back to 0; the page resets
                // because the order changes.
                state.sortMode = (state.sortMode + 1) % 3;
                state.page = 0;
                player.sendMessage(ChatColor.GREEN + "Sorting changed to " + getSortName(state.sortMode));
                openAuctionGui(player);
                return;
            }
            if (data.equals("auction:sell")) {
                // The next chat message becomes a price for one item from the main hand.
                pendingAuctionSell.put(player.getUniqueId(), true);
                player.closeInventory();
                player.sendMessage(ChatColor.YELLOW + "Type a price in chat to list the item in your hand, or type cancel.");
                return;
            }
            if (data.equals("auction:page-next")) {
                AuctionMenuState state = auctionMenuStates.computeIfAbsent(player.getUniqueId(), key -> new AuctionMenuState());
                // The page count is of the filtered list, so with 100 matching listings there are
                // 3 pages and the index stops at 2.
                int totalPages = getAuctionPageCount(state);
                state.page = Math.min(totalPages - 1, state.page + 1);
                openAuctionGui(player);
                return;
            }
            if (data.startsWith("auction:")) {
                // Whatever follows auction: is a listing id; the menu closes after the attempt.
                buyAuctionEntry(player, Integer.parseInt(data.substring("auction:".length())));
                player.closeInventory();
            }
        }
    }

    /**
     * With no arguments opens the shop menu; otherwise /shop <id> [amount] buys amount of that
     * entry (default 1) for price times amount, so price 2.5 for 4 items costs 10.00.
     */
    private boolean handleShop(Player player, String[] args) {
        if (args.length == 0) {
            openShopGui(player);
            return true;
        }

        // Ids are stored lowercased, so the lookup ignores case.
        ShopEntry entry = shopEntries.get(args[0].toLowerCase(Locale.ROOT));
        if (entry == null) {
            player.sendMessage(ChatColor.RED + "That item is not sold in the shop.");
            return true;
        }

        int amount = 1;
        if (args.length > 1) {
            try {
                amount = Integer.parseInt(args[1]);
            } catch (NumberFormatException ex) {
                player.sendMessage(ChatColor.RED + "Amount must be a number.");
                return true;
            }
        }

        if (amount <= 0) {
            player.sendMessage(ChatColor.RED + "Amount must be positive.");
            return true;
        }

        double total = entry.price * amount;
        // The whole total is checked before withdrawing, so withdrawBalance's clamp at zero is not
        // reached here.
        if (getBalance(player.getUniqueId()) < total) {
            player.sendMessage(ChatColor.RED + "You need $" + formatMoney(total) + " to buy that.");
            return true;
        }

        withdrawBalance(player.getUniqueId(), total);
        ItemStack item = new ItemStack(entry.material, amount);
        // What does not fit in the inventory is dropped at the player's feet.
        for (ItemStack leftover : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
        player.sendMessage(ChatColor.GREEN + "You bought " + amount + "x " + entry.displayName + ChatColor.GREEN + " for $" + formatMoney(total) + ".");
        updateScoreboard(player);
        return true;
    }

    /**
     * Sells from the main-hand stack at the configured per-item price, paying price times amount
     * into the seller's balance.
     */
    private boolean handleSell(Player player, String[] args) {
        ItemStack held = player.getInventory().getItemInMainHand();
        if (held == null || held.getType() == Material.AIR) {
            player.sendMessage(ChatColor.RED + "Hold an item to sell it.");
            return true;
        }

        int amount = held.getAmount();
        if (args.length > 0) {
            try {
                amount = Integer.parseInt(args[0]);
            } catch (NumberFormatException ex) {
                player.sendMessage(ChatColor.RED + "Amount must be a number.");
                return true;
            }
        }

        // Clamps the requested amount to 1..stack size: holding 10, an argument of 25 sells 10 and
        // -3 sells 1; with no argument the whole stack is sold.
        amount = Math.max(1, Math.min(amount, held.getAmount()));
        double pricePerItem = getSellPrice(held.getType());
        // Materials without a positive entry under sell-prices cannot be sold.
        if (pricePerItem <= 0.0) {
            player.sendMessage(ChatColor.RED + "That item cannot be sold.");
            return true;
        }

        double payout = pricePerItem * amount;
        // Named before the stack is reduced, as an emptied stack reads as air.
        String itemName = formatMaterial(held.getType());
        held.setAmount(held.getAmount() - amount);
        // An emptied stack is replaced with air so the hand slot is cleared.
        if (held.getAmount() <= 0) {
            player.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
        } else {
            player.getInventory().setItemInMainHand(held);
        }

        depositBalance(player.getUniqueId(), payout);
        player.sendMessage(ChatColor.GREEN + "You sold " + amount + "x " + itemName + ChatColor.GREEN + " for $" + formatMoney(payout) + ".");
        updateScoreboard(player);
        return true;
    }

    /**
     * /ah or /ah list opens the menu, /ah sell <price> [amount] lists from the main hand, and /ah
     * buy <id> buys a listing by id; any other first argument gets an error.
     */
    private boolean handleAuctionHouse(Player player, String[] args) {
        if (args.length == 0 || args[0].equalsIgnoreCase("list")) {
            openAuctionGui(player);
            return true;
        }

        if (args[0].equalsIgnoreCase("sell")) {
            if (args.length < 2) {
                player.sendMessage(ChatColor.RED + "Usage: /ah sell <price> [amount]");
                return true;
            }

            double price;
            try {
                price = Double.parseDouble(args[1]);
            } catch (NumberFormatException ex) {
                player.sendMessage(ChatColor.RED + "Price must be a number.");
                return true;
            }

            // Amount defaults to 1, not the whole stack.
            int amount = 1;
            if (args.length > 2) {
                try {
                    amount = Integer.parseInt(args[2]);
                } catch (NumberFormatException ex) {
                    player.sendMessage(ChatColor.RED + "Amount must be a number.");
                    return true;
                }
            }

            ItemStack held = player.getInventory().getItemInMainHand();
            if (held == null || held.getType() == Material.AIR) {
                player.sendMessage(ChatColor.RED + "Hold an item to list it for auction.");
                return true;
            }

            if (amount <= 0 || amount > held.getAmount()) {
                player.sendMessage(ChatColor.RED + "Invalid amount.");
                return true;
            }

            createAuctionFromHeldItem(player, price, amount);
            return true;
        }

        if (args[0].equalsIgnoreCase("buy")) {
            if (args.length < 2) {
                player.sendMessage(ChatColor.RED + "Usage: /ah buy <id>");
                return true;
            }

            int id;
            try {
                id = Integer.parseInt(args[1]);
            } catch (NumberFormatException ex) {
                player.sendMessage(ChatColor.RED + "Auction ID must be a number.");
                return true;
            }

            Auction auction = null;
            // Linear search by listing id, as the list is not indexed.
            for (Auction current : auctions) {
                if (current.id == id) {
                    auction = current;
                    break;
                }
            }

            if (auction == null) {
                player.sendMessage(ChatColor.RED + "That auction does not exist.");
                return true;
            }

            if (getBalance(player.getUniqueId()) < auction.price) {
                player.sendMessage(ChatColor.RED + "You need $" + formatMoney(auction.price) + " to buy that.");
                return true;
            }

            // Same order as buyAuctionEntry: charge the buyer, pay the seller even if offline,
            // hand over the stored stack with overflow dropped, then remove and save the listing.
            withdrawBalance(player.getUniqueId(), auction.price);
            depositBalance(auction.seller, auction.price);
            for (ItemStack leftover : player.getInventory().addItem(auction.item).values()) {
                player.getWorld().dropItemNaturally(player.getLocation(), leftover);
            }
            auctions.remove(auction);
            saveAuctions();
            player.sendMessage(ChatColor.GREEN + "You bought " + auction.amount + "x " + auction.itemName + ChatColor.GREEN + " from the auction house.");
            updateScoreboard(player);
            return true;
        }

        player.sendMessage(ChatColor.RED + "Unknown auction house command.");
        return true;
    }

    private void openShopGui(Player player) {
        if (shopEntries.isEmpty()) {
            player.sendMessage(ChatColor.RED + "The shop is empty.");
            return;
        }

        // Taken in HashMap order, so an entry's slot is not fixed across reloads.
        List<ShopEntry> entries = new ArrayList<>(shopEntries.values());
        // Rounds up to whole rows of 9, clamped to 27..54 slots. 10 entries gives 18, raised to
        // 27; 40 entries gives 45; 60 entries gives 63, lowered to 54, and entries past the 54th are
        // left out.
        int size = Math.max(27, (int) Math.ceil(entries.size() / 9.0) * 9);
        size = Math.min(54, size);
        Inventory inventory = Bukkit.createInventory(null, size, ChatColor.GOLD + "Shop");

        // Slot i holds entry i, bounded by size so at most 54 entries are shown.
        for (int i = 0; i < entries.size() && i < size; i++) {
            ShopEntry entry = entries.get(i);
            ItemStack item = new ItemStack(entry.material);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.GREEN + entry.displayName);
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "Price: $" + formatMoney(entry.price));
                lore.add(ChatColor.YELLOW + "Click to buy 1");
                meta.setLore(lore);
                PersistentDataContainer pdc = meta.getPersistentDataContainer();
                // Read back by onInventoryClick, which strips shop: and looks the id up again in
                // buyShopEntry.
                pdc.set(menuKey, PersistentDataType.STRING, "shop:" + entry.id);
                item.setItemMeta(meta);
            }
            inventory.setItem(i, item);
        }

        player.openInventory(inventory);
    }

    /**
     * Shows a 54-slot page: slots 0 to 44 hold up to 45 listings of the filtered, sorted view,
     * slots 45 to 49 the controls, and 50 to 53 stay empty.
     */
    private void openAuctionGui(Player player) {
        AuctionMenuState state = auctionMenuStates.computeIfAbsent(player.getUniqueId(), key -> new AuctionMenuState());
        List<Auction> visible = getVisibleAuctions(state);
        Inventory inventory = Bukkit.createInventory(null, 54, ChatColor.GOLD + "Auction House");

        int totalPages = Math.max(1, getAuctionPageCount(state));
        // Re-clamps the stored page, since listings may have been bought or filtered out since it
        // was set; page 3 with 50 visible listings (2 pages) becomes page 1.
        state.page = Math.max(0, Math.min(state.page, totalPages - 1));
        // Page p starts at listing 45p, so page 1 shows visible entries 45 to 89.
        int start = state.page * 45;

        for (int i = 0; i < 45 && start + i < visible.size(); i++) {
            Auction auction = visible.get(start + i);
            // The icon is a plain stack of the material and amount; the stored stack with its own
            // meta is what a buyer receives.
            ItemStack item = new ItemStack(auction.material, auction.amount);
            ItemMeta meta = item.getItemMeta();
            if (meta != null) {
                meta.setDisplayName(ChatColor.YELLOW + auction.itemName + ChatColor.GRAY + " x" + auction.amount);
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.GRAY + "Seller: " + auction.sellerName);
                lore.add(ChatColor.GRAY + "Price: $" + formatMoney(auction.price));
                lore.add(ChatColor.YELLOW + "Click to buy this listing");
                meta.setLore(lore);
                PersistentDataContainer pdc = meta.getPersistentDataContainer();
                // The tag carries the listing id, not the slot, so a click still finds the right
                // listing if the order has changed since.
                pdc.set(menuKey, PersistentDataType.STRING, "auction:" + auction.id);
                item.setItemMeta(meta);
            }
            inventory.setItem(i, item);
        }

        // Control tags must match the exact strings checked in onInventoryClick.
        inventory.setItem(45, createActionItem(Material.ARROW, ChatColor.RED + "Last Page", "auction:page-last"));
        inventory.setItem(46, createActionItem(Material.COMPASS, ChatColor.AQUA + "Search", "auction:search"));
        inventory.setItem(47, createActionItem(Material.SUNFLOWER, ChatColor.YELLOW + "Sort: " + getSortName(state.sortMode), "auction:sort"));
        inventory.setItem(48, createActionItem(Material.CHEST, ChatColor.GREEN + "Sell Item", "auction:sell"));
        inventory.setItem(49, createActionItem(Material.ARROW, ChatColor.GREEN + "Next Page", "auction:page-next"));

        player.openInventory(inventory);
    }

    /**
     * Moves amount items from the main hand into a new listing at price: the listing gets a clone
     * sized to amount, the hand keeps the rest, and the list is saved. Checks hand, price and
     * amount itself because the chat prompt calls it without the checks in handleAuctionHouse.
     */
    private void createAuctionFromHeldItem(Player player, double price, int amount) {
        ItemStack held = player.getInventory().getItemInMainHand();
        if (held == null || held.getType() == Material.AIR) {
            player.sendMessage(ChatColor.RED + "Hold an item to list it for auction.");
            return;
        }

        if (!Double.isFinite(price) || price <= 0.0) {
            player.sendMessage(ChatColor.RED + "Price must be greater than zero.");
            return;
        }

        if (amount <= 0 || amount > held.getAmount()) {
            player.sendMessage(ChatColor.RED + "Invalid amount.");
            return;
        }

        // Clone first, then shrink the held stack; the clone keeps the item's meta.
        ItemStack auctionItem = held.clone();
        auctionItem.setAmount(amount);
        held.setAmount(held.getAmount() - amount);
        if (held.getAmount() <= 0) {
            player.getInventory().setItemInMainHand(new ItemStack(Material.AIR));
        } else {
            player.getInventory().setItemInMainHand(held);
        }

        Auction auction = new Auction();
        // Listing id is derived from the current time
        int listingId = (int) (System.currentTimeMillis() % 1_000_000);
        // Probes upward, wrapping 999999 to 0, until an id no current listing uses; a time ending
        // in 123456 gives id 123456, or 123457 if that is taken.
        while (auctionIdInUse(listingId)) {
            listingId = (listingId + 1) % 1_000_000;
        }
        auction.id = listingId;
        auction.seller = player.getUniqueId();
        auction.sellerName = player.getName();
        auction.material = auctionItem.getType();
        auction.amount = auctionItem.getAmount();
        auction.item = auctionItem;
        auction.itemName = formatMaterial(auctionItem.getType());
        auction.price = price;
        // Drives the default newest-first sort.
        auction.createdAt = System.currentTimeMillis();

        auctions.add(auction);
        saveAuctions();
        player.sendMessage(ChatColor.GREEN + "Your item is now listed in the auction house as #" + auction.id + ".");
    }

    /**
     * Linear scan over current listings; used only while picking a new listing id.
     */
    private boolean auctionIdInUse(int id) {
        for (Auction current : auctions) {
            if (current.id == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a control icon with the given name, a fixed hint line, and the action tag under
     * menuKey; if the material has no meta the icon carries no tag and clicks on it are ignored.
     */
    private ItemStack createActionItem(Material material, String name, String data) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(name);
            List<String> lore = new ArrayList<>();
            lore.add(ChatColor.GRAY + "Click to use this action");
            meta.setLore(lore);
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            pdc.set(menuKey, PersistentDataType.STRING, data);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * At least 1, so an empty result still has page 0: 0 listings give 1 page, 45 give 1, 46 give
     * 2.
     */
    private int getAuctionPageCount(AuctionMenuState state) {
        List<Auction> visible = getVisibleAuctions(state);
        return Math.max(1, (int) Math.ceil(visible.size() / 45.0));
    }

    /**
     * Returns a new list so filtering and sorting never reorder the shared auctions list. A
     * non-blank query keeps listings whose item name or seller name contains it, ignoring case, so
     * dia matches diamond sword.
     */
    private List<Auction> getVisibleAuctions(AuctionMenuState state) {
        List<Auction> visible = new ArrayList<>(auctions);
        String search = state.searchQuery == null ? "" : state.searchQuery.toLowerCase(Locale.ROOT);

        if (!search.isBlank()) {
            visible.removeIf(auction -> !auction.itemName.toLowerCase(Locale.ROOT).contains(search) && !auction.sellerName.toLowerCase(Locale.ROOT).contains(search));
        }

        switch (state.sortMode) {
            case 1 -> visible.sort(Comparator.comparingDouble(a -> a.price));
            case 2 -> visible.sort((a, b) -> Double.compare(b.price, a.price));
            // Mode 0 and any unknown mode sort newest first by createdAt.
            default -> visible.sort(Comparator.comparingLong((Auction a) -> a.createdAt).reversed());
        }

        return visible;
    }

    /**
     * Labels for the modes cycled in onInventoryClick; unknown values read as Newest, matching the
     * default sort.
     */
    private String getSortName(int mode) {
        return switch (mode) {
            case 1 -> "Cheapest";
            case 2 -> "Most Expensive";
            default -> "Newest";
        };
    }

    /**
     * Menu counterpart of /shop <id>: always one item at the entry's price, with overflow dropped
     * at the player's feet.
     */
    private void buyShopEntry(Player player, String entryId) {
        ShopEntry entry = shopEntries.get(entryId.toLowerCase(Locale.ROOT));
        if (entry == null) {
            player.sendMessage(ChatColor.RED + "That item is no longer available.");
            return;
        }

        double total = entry.price;
        if (getBalance(player.getUniqueId()) < total) {
            player.sendMessage(ChatColor.RED + "You need $" + formatMoney(total) + " to buy that.");
            return;
        }

        withdrawBalance(player.getUniqueId(), total);
        ItemStack item = new ItemStack(entry.material, 1);
        for (ItemStack leftover : player.getInventory().addItem(item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
        player.sendMessage(ChatColor.GREEN + "You bought 1x " + entry.displayName + ChatColor.GREEN + " for $" + formatMoney(total) + ".");
        updateScoreboard(player);
    }

    /**
     * Menu purchase by listing id. The id is looked up again because the listing may have been
     * bought or removed since the menu was built.
     */
    private void buyAuctionEntry(Player player, int auctionId) {
        Auction auction = null;
        for (Auction current : auctions) {
            if (current.id == auctionId) {
                auction = current;
                break;
            }
        }

        if (auction == null) {
            player.sendMessage(ChatColor.RED + "That auction no longer exists.");
            return;
        }

        if (getBalance(player.getUniqueId()) < auction.price) {
            player.sendMessage(ChatColor.RED + "You need $" + formatMoney(auction.price) + " to buy that.");
            return;
        }

        withdrawBalance(player.getUniqueId(), auction.price);
        // The seller is credited by UUID, so an offline seller's balance still grows and their
        // sidebar shows it on next join.
        depositBalance(auction.seller, auction.price);
        for (ItemStack leftover : player.getInventory().addItem(auction.item).values()) {
            player.getWorld().dropItemNaturally(player.getLocation(), leftover);
        }
        // Removed by identity after paying, then saved so the listing does not return on restart.
        auctions.remove(auction);
        saveAuctions();
        player.sendMessage(ChatColor.GREEN + "You bought " + auction.amount + "x " + auction.itemName + ChatColor.GREEN + " from the auction house.");
        updateScoreboard(player);
    }

    private boolean handleMoney(Player player) {
        player.sendMessage(ChatColor.GOLD + "Balance: $" + formatMoney(getBalance(player.getUniqueId())));
        return true;
    }

    /**
     * Moves amount from the sender to an online target; self-payment and non-numeric, NaN or
     * infinite, non-positive and uncovered amounts are refused before any money moves.
     */
    private boolean handlePay(Player player, String[] args) {
        if (args.length < 2) {
            player.sendMessage(ChatColor.RED + "Usage: /pay <player> <amount>");
            return true;
        }

        Player target = Bukkit.getPlayer(args[0]);
        if (target == null || !target.isOnline()) {
            player.sendMessage(ChatColor.RED + "That player is not online.");
            return true;
        }

        if (target.getUniqueId().equals(player.getUniqueId())) {
            player.sendMessage(ChatColor.RED + "You cannot pay yourself.");
            return true;
        }

        double amount;
        try {
            amount = Double.parseDouble(args[1]);
        } catch (NumberFormatException ex) {
            player.sendMessage(ChatColor.RED + "Amount must be a number.");
            return true;
        }

        // parseDouble accepts NaN and Infinity, which pass parsing but are refused here.
        if (!Double.isFinite(amount)) {
            player.sendMessage(ChatColor.RED + "Amount must be a number.");
            return true;
        }

        if (amount <= 0.0) {
            player.sendMessage(ChatColor.RED + "Amount must be greater than zero.");
            return true;
        }

        if (getBalance(player.getUniqueId()) < amount) {
            player.sendMessage(ChatColor.RED + "You do not have enough money to pay that amount.");
            return true;
        }

        // Withdraw before deposit; the balance check above keeps the withdrawal from reaching the
        // zero clamp.
        withdrawBalance(player.getUniqueId(), amount);
        depositBalance(target.getUniqueId(), amount);
        player.sendMessage(ChatColor.GREEN + "You paid " + target.getName() + " $" + formatMoney(amount) + ".");
        target.sendMessage(ChatColor.GREEN + player.getName() + " paid you $" + formatMoney(amount) + ".");
        return true;
    }

    /**
     * Needs the xeconomy.admin permission. reload rereads config and shop entries; set overwrites
     * one player's balance.
     */
    private boolean handleAdmin(Player player, String[] args) {
        if (!player.hasPermission("xeconomy.admin")) {
            player.sendMessage(ChatColor.RED + "You do not have permission to use that command.");
            return true;
        }

        if (args.length == 0) {
            player.sendMessage(ChatColor.RED + "Usage: /econ reload|set <player> <amount>");
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            // Shop entries are cached, so they are rebuilt; sell prices are read from config on
            // each sale and need no rebuild. Balances and auctions are not reloaded.
            reloadConfig();
            loadShopEntries();
            player.sendMessage(ChatColor.GREEN + "Economy settings reloaded.");
            return true;
        }

        // set with fewer than three arguments falls through to the usage message.
        if (args[0].equalsIgnoreCase("set") && args.length >= 3) {
            OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
            double amount;
            try {
                amount = Double.parseDouble(args[2]);
            } catch (NumberFormatException ex) {
                player.sendMessage(ChatColor.RED + "Amount must be a number.");
                return true;
            }
            if (!Double.isFinite(amount)) {
                player.sendMessage(ChatColor.RED + "Amount must be a number.");
                return true;
            }
            // Any finite value, including zero or negative, is stored directly without
            // depositBalance, so the save and scoreboard refresh are done here.
            balances.put(target.getUniqueId(), amount);
            saveBalances();
            // getPlayer is null for offline targets, who see the new value on next join.
            Player onlineTarget = target.getPlayer();
            if (onlineTarget != null) {
                updateScoreboard(onlineTarget);
            }
            player.sendMessage(ChatColor.GREEN + "Set balance for " + args[1] + " to $" + formatMoney(amount) + ".");
            return true;
        }

        player.sendMessage(ChatColor.RED + "Usage: /econ reload|set <player> <amount>");
        return true;
    }

    /**
     * Rebuilds shopEntries from each subsection of shop in config: material defaults to STONE and
     * an unmatched name skips the entry, price defaults to 0.0, and display-name has & color codes
     * translated, defaulting to the key.
     */
    private void loadShopEntries() {
        // Cleared first so a reload drops entries removed from config.
        shopEntries.clear();
        ConfigurationSection shopSection = getConfig().getConfigurationSection("shop");
        if (shopSection == null) {
            return;
        }

        for (String key : shopSection.getKeys(false)) {
            ConfigurationSection section = shopSection.getConfigurationSection(key);
            if (section == null) {
                continue;
            }

            Material material = Material.matchMaterial(section.getString("material", "STONE"));
            if (material == null) {
                continue;
            }

            ShopEntry entry = new ShopEntry();
            entry.id = key.toLowerCase(Locale.ROOT);
            entry.material = material;
            entry.price = section.getDouble("price", 0.0);
            entry.displayName = ChatColor.translateAlternateColorCodes('&', section.getString("display-name", key));
            shopEntries.put(entry.id, entry);
        }
    }

    /**
     * Reads each top-level key as a UUID and its value as a balance; keys that are not UUIDs are
     * skipped, and a missing file leaves the map empty.
     */
    private void loadBalances() {
        if (!balancesFile.exists()) {
            return;
        }

        FileConfiguration config = YamlConfiguration.loadConfiguration(balancesFile);
        for (String key : config.getKeys(false)) {
            try {
                balances.put(UUID.fromString(key), config.getDouble(key));
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    /**
     * Builds a fresh config from the whole map and overwrites balances.yml; a failed write is only
     * logged, and the in-memory values stay as they are.
     */
    private void saveBalances() {
        FileConfiguration config = new YamlConfiguration();
        for (Map.Entry<UUID, Double> entry : balances.entrySet()) {
            config.set(entry.getKey().toString(), entry.getValue());
        }

        try {
            config.save(balancesFile);
        } catch (IOException e) {
            getLogger().warning("Could not save balances: " + e.getMessage());
        }
    }

    /**
     * Rebuilds the list from the sections of auctions.yml, reading the id and other fields back
     * from each; sections whose material does not match are skipped.
     */
    private void loadAuctions() {
        auctions.clear();
        if (!auctionsFile.exists()) {
            return;
        }

        FileConfiguration config = YamlConfiguration.loadConfiguration(auctionsFile);
        // Keys are the list indexes written by saveAuctions, not listing ids.
        for (String key : config.getKeys(false)) {
            ConfigurationSection section = config.getConfigurationSection(key);
            if (section == null) {
                continue;
            }

            Auction auction = new Auction();
            auction.id = section.getInt("id");
            auction.seller = UUID.fromString(section.getString("seller"));
            auction.sellerName = section.getString("sellerName", "Unknown");
            auction.material = Material.matchMaterial(section.getString("material", "STONE"));
            if (auction.material == null) {
                continue;
            }
            auction.amount = section.getInt("amount", 1);
            // Listings saved without the stack itself give a plain stack of the material.
            auction.item = section.getItemStack("item", new ItemStack(auction.material, auction.amount));
            auction.itemName = section.getString("itemName", formatMaterial(auction.material));
            auction.price = section.getDouble("price", 0.0);
            // Listings without createdAt count as created now, which puts them first in newest
            // order.
            auction.createdAt = section.getLong("createdAt", System.currentTimeMillis());
            auctions.add(auction);
        }
    }

    /**
     * Writes each listing under its list index 0, 1, 2 and so on, so section keys shift as
     * listings are removed, while the id field keeps each listing's identity.
     */
    private void saveAuctions() {
        FileConfiguration config = new YamlConfiguration();
        for (int i = 0; i < auctions.size(); i++) {
            Auction auction = auctions.get(i);
            config.set(String.valueOf(i), null);
            ConfigurationSection section = config.createSection(String.valueOf(i));
            section.set("id", auction.id);
            section.set("seller", auction.seller.toString());
            section.set("sellerName", auction.sellerName);
            section.set("material", auction.material.name());
            section.set("amount", auction.amount);
            // The full stack is stored through Bukkit's item serialization, so its meta survives
            // restarts.
            section.set("item", auction.item);
            section.set("itemName", auction.itemName);
            section.set("price", auction.price);
            section.set("createdAt", auction.createdAt);
        }

        try {
            config.save(auctionsFile);
        } catch (IOException e) {
            getLogger().warning("Could not save auctions: " + e.getMessage());
        }
    }

    /**
     * Players never seen read as 0.0 without being added to the map.
     */
    private double getBalance(UUID playerId) {
        return balances.getOrDefault(playerId, 0.0);
    }

    /**
     * Adds amount, saves the whole balances file, and refreshes the sidebar only if the player is
     * online.
     */
    private void depositBalance(UUID playerId, double amount) {
        balances.put(playerId, getBalance(playerId) + amount);
        saveBalances();
        Player player = Bukkit.getPlayer(playerId);
        if (player != null) {
            updateScoreboard(player);
        }
    }

    private void withdrawBalance(UUID playerId, double amount) {
        // Clamps at 0.0, so withdrawing 15 from 10 leaves 0, not -5; each caller checks the
        // balance first.
        balances.put(playerId, Math.max(0.0, getBalance(playerId) - amount));
        saveBalances();
        Player player = Bukkit.getPlayer(playerId);
        if (player != null) {
            updateScoreboard(player);
        }
    }

    /**
     * Replaces the player's scoreboard with a new one on each call, holding a single sidebar line
     * whose entry text is the formatted balance; the score value is fixed at 0 so only the text
     * matters.
     */
    private void updateScoreboard(Player player) {
        Scoreboard scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
        Objective objective = scoreboard.registerNewObjective("money", "dummy", ChatColor.GOLD + "Balance");
        objective.setDisplaySlot(DisplaySlot.SIDEBAR);
        Score score = objective.getScore(ChatColor.GREEN + "$" + formatMoney(getBalance(player.getUniqueId())));
        score.setScore(0);
        player.setScoreboard(scoreboard);
    }

    /**
     * Reads sell-prices.<material name> from the live config on each call, such as
     * sell-prices.DIAMOND; a missing section or key gives 0.0, which handleSell treats as
     * unsellable.
     */
    private double getSellPrice(Material material) {
        ConfigurationSection section = getConfig().getConfigurationSection("sell-prices");
        if (section == null) {
            return 0.0;
        }
        return section.getDouble(material.name(), 0.0);
    }

    /**
     * DIAMOND_SWORD becomes diamond sword.
     */
    private String formatMaterial(Material material) {
        return material.name().toLowerCase(Locale.ROOT).replace('_', ' ');
    }

    /**
     * Two decimals with a dot separator whatever the server locale: 3.456 gives 3.46.
     */
    private String formatMoney(double amount) {
        return String.format(Locale.US, "%.2f", amount);
    }

    /**
     * One shop offer built by loadShopEntries; id is the lowercased config key.
     */
    private static final class ShopEntry {
        private String id;
        private Material material;
        private double price;
        private String displayName;
    }

    /**
     * One listing. item is the stack handed to the buyer, material and amount drive the menu icon,
     * itemName and sellerName are matched by search, and createdAt orders the newest sort.
     */
    private static final class Auction {
        private int id;
        private UUID seller;
        private String sellerName;
        private Material material;
        private int amount;
        private ItemStack item;
        private String itemName;
        private double price;
        private long createdAt;
    }

    /**
     * One player's auction menu view: zero-based page, sort mode 0 to 2 as named by getSortName,
     * and a search filter where blank means none.
     */
    private static final class AuctionMenuState {
        private int page = 0;
        private int sortMode = 0;
        private String searchQuery = "";
    }
}
