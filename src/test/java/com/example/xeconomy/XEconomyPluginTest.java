/*
 * Runs the XEconomy plug-in inside the org.bukkit Server class and checks its replies purely by
 * the text that console lines print. Every test begins in start(): alice joins, is made an
 * operator and is set to $1000, so most balances traced below start at 1000. type() empties the
 * shared buffer first, so an assertion sees only what its own lines printed. assertShows matches
 * substrings, so expected texts must match the printed form exactly, including the "[name]" prefix
 * on a player's messages.
 */
package com.example.xeconomy;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Server;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the plug-in on the stand-in server, as plugin.yml names it, and types console lines.
 */
class XEconomyPluginTest {
    /**
     * JUnit gives each test a new empty folder, so config.yml is freshly written and no balances
     * carry over between tests; within one test boot() reuses it, which the restart test depends
     * on.
     */
    @TempDir
    Path plugins;

    /**
     * The console, every player and the world print into this one buffer, because the Server hands
     * its stream to each of them.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;

    @BeforeEach
    void start() throws Exception {
        boot();
        // Making alice an operator has to come before /econ set, since bob, who is not one, is
        // refused /econ in refusesUnknownNamesAndWhatCannotBeSold.
        type("join alice", "op alice", "alice /econ set alice 1000");
    }

    private void boot() throws Exception {
        server = new Server(plugins.toFile(), new PrintStream(out, true, StandardCharsets.UTF_8));
        server.start();
    }

    /**
     * Types the lines and returns all they printed.
     */
    private String type(String... lines) {
        out.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void assertShows(String shown, String... expected) {
        for (String text : expected) {
            assertTrue(shown.contains(text), () -> "expected \"" + text + "\" in:\n" + shown);
        }
    }

    /**
     * Gives the player's held stack a display name, as an anvil would.
     */
    private void renameHeld(String player, String name) {
        ItemStack held = server.getPlayer(player).getInventory().getItemInMainHand();
        ItemMeta meta = held.getItemMeta();
        meta.setDisplayName(name);
        held.setItemMeta(meta);
    }

    private static String listingId(String shown) {
        // The id is read from the plug-in's listing message, so no test assumes how ids are
        // numbered; find() fails with the output when nothing was listed.
        Matcher id = Pattern.compile("listed in the auction house as #(\\d+)").matcher(shown);
        assertTrue(id.find(), shown);
        return id.group(1);
    }

    @Test
    void enableWritesTheConfigAndEveryCommandAnswersPlayersOnly() {
        assertTrue(Files.exists(plugins.resolve("XEconomy/config.yml")));
        // Each name must reach the plug-in and answer alice: an undeclared command prints "Unknown
        // command" from Server.dispatch, and a reply sent to the console would lack the "[alice]"
        // prefix.
        for (String command : List.of("shop", "sell", "ah", "auctionhouse", "money", "pay", "econ")) {
            String shown = type("alice /" + command);
            assertTrue(shown.startsWith("[alice]") && !shown.contains("Unknown command"), command);
        }
        assertShows(type("/money"), "This command can only be run by a player.");
    }

    @Test
    void moneyShowsTheBalance() {
        assertShows(type("alice /money"), "[alice] Balance: $1000.00");
    }

    @Test
    void payMovesMoneyBetweenOnlinePlayers() {
        // Alice ends at 1000 − 30.50 = 969.50; bob has no saved balance, so he goes from 0 to
        // 30.50.
        assertShows(type("join bob", "alice /pay bob 30.5", "alice /money", "bob /money"),
                "[alice] You paid bob $30.50.", "[bob] alice paid you $30.50.", "[alice] Balance: $969.50", "[bob] Balance: $30.50");
    }

    @Test
    void econSetsABalanceOfAPlayerNotOnlineAndReloadReadsTheConfig() throws IOException {
        // carol has never joined, so the balance is stored under her name; her UUID is derived
        // from the name, so she sees $42.00 on joining.
        assertShows(type("alice /econ set carol 42", "join carol", "carol /money"),
                "[alice] Set balance for carol to $42.00.", "[carol] Balance: $42.00");
        Path config = plugins.resolve("XEconomy/config.yml");
        // This relies on the default config containing the text "price: 2.5" (bread at $2.50); if
        // it is missing, replace changes nothing and the $6.00 check fails, as 2 × 3.00 = 6.00
        // only after the reload.
        Files.writeString(config, Files.readString(config).replace("price: 2.5", "price: 3.0"));
        assertShows(type("alice /econ reload", "alice /shop bread 2"), "[alice] Economy settings reloaded.", "[alice] You bought 2x Bread for $6.00.");
    }

    @Test
    void shopMenuClickBuysOne() throws IOException {
        Matcher bread = Pattern.compile("(\\d+): BREAD x1 Bread \\| Price: \\$2.50 \\| Click to buy 1").matcher(type("alice /shop"));
        assertTrue(bread.find());
        // One click buys one bread: 1000 − 2.50 = 997.50, it lands in slot 0, and the menu is then
        // closed.
        assertShows(type("alice click " + bread.group(1), "alice inv", "alice /money"),
                "[alice] You bought 1x Bread for $2.50.", "0: BREAD x1", "Balance: $997.50");
        assertNull(server.getPlayer("alice").getOpenInventory());

        // The config is replaced by 55 bread entries, one more than the 54 slots of the largest
        // chest menu; the test only checks that the menu still opens with slot 53 filled.
        String shop = IntStream.range(0, 55).mapToObj(i -> "  e" + i + ": {material: BREAD, price: 1}\n").collect(Collectors.joining());
        Files.writeString(plugins.resolve("XEconomy/config.yml"), "shop:\n" + shop);
        assertShows(type("alice /econ reload", "alice /shop"), "[alice] menu Shop", "[alice]   53: BREAD x1");
    }

    @Test
    void shopEntryBuysThatMany() {
        assertShows(type("alice /shop IRON 3", "alice inv", "alice /money"),
                "[alice] You bought 3x Iron Ingot for $30.00.", "0: IRON_INGOT x3", "Balance: $970.00");
        // The balance is raised so that 2300 torches are affordable; what does not fit in the
        // inventory is dropped, and the expected text is World's drop message.
        assertShows(type("alice /econ set alice 5000", "alice /shop torch 2300"), "TORCH x60 dropped at alice's feet");
    }

    @Test
    void sellTakesFromTheHeldStackAtTheSellPrice() {
        // Five diamonds cost $500.00 and selling 2 returns $100.00, so the sell price is $50.00
        // each; 3 stay in slot 0.
        assertShows(type("alice /shop diamond 5", "alice /sell 2", "alice inv"), "[alice] You sold 2x diamond for $100.00.", "0: DIAMOND x3");
        // With no amount the whole held stack is sold: 3 × 50 = 150, and 1000 − 500 + 100 + 150 =
        // 750.
        String shown = type("alice /sell", "alice inv", "alice /money");
        assertShows(shown, "[alice] You sold 3x diamond for $150.00.", "Balance: $750.00");
        assertFalse(shown.contains("DIAMOND x"));
    }

    @Test
    void auctionListingIsBoughtByAnotherPlayerAndTheOfflineSellerIsPaid() {
        type("alice /shop bread 3");
        renameHeld("alice", "Fresh bread");
        String id = listingId(type("alice /ah sell 25 2"));
        assertShows(type("alice inv"), "0: BREAD x1 Fresh bread");
        // Alice quits before bob buys, so her payment reaches an offline player: she had 1000 −
        // 7.50 = 992.50 and ends at 992.50 + 25 = 1017.50, while bob goes from 30 to 5 and
        // receives the renamed stack.
        assertShows(type("alice /econ set bob 30", "quit alice", "join bob", "bob /ah buy " + id, "bob inv", "bob /money"),
                "[bob] You bought 2x bread from the auction house.", "0: BREAD x2 Fresh bread", "[bob] Balance: $5.00");
        assertShows(type("join alice", "alice /money"), "Balance: $1017.50");
    }

    @Test
    void auctionMenuPagesAndSorts() {
        // The 91 breads arrive as stacks of 64 and 27 in slots 0 and 1; each pass lists one at a
        // distinct price from $1 to $91, and by price 65 the first stack is empty, so the held
        // slot moves to the second.
        type("alice /shop bread 64", "alice /shop bread 27");
        for (int price = 1; price <= 91; price++) {
            if (price == 65) {
                type("alice hold 1");
            }
            type("alice /ah sell " + price + " 1");
        }
        String slot0 = "0: BREAD x1 bread x1 | Seller: alice | Price: $";
        // Sorted Cheapest, the pages start at $1, $46 and $91, so a page holds 45 listings; slot
        // 49 pages forward, 45 back and 47 cycles the sort, and paging forward on the last page
        // stays there.
        assertShows(type("join bob", "bob /auctionhouse", "bob click 47"), "[bob] Sorting changed to Cheapest", slot0 + "1.00");
        assertShows(type("bob click 49"), slot0 + "46.00");
        assertShows(type("bob click 49"), slot0 + "91.00");
        assertShows(type("bob click 49"), slot0 + "91.00");
        assertShows(type("bob click 45"), slot0 + "46.00");
        // A sort change goes back to the first page, so $91.00 leads rather than the page-two
        // price.
        assertShows(type("bob click 47"), "[bob] Sorting changed to Most Expensive", slot0 + "91.00");
        assertShows(type("bob click 47"), "[bob] Sorting changed to Newest", "Sort: Newest");
    }

    @Test
    void auctionMenuSearchesBuysAndSellsByChat() {
        // Alice buys 2 bread and a torch, lists one bread at $5.00, holds slot 1 to list the torch
        // at $7.00, then holds the last bread again.
        type("alice /shop bread 2", "alice /shop torch 1", "alice /ah sell 5 1", "alice hold 1", "alice /ah sell 7 1", "alice hold 0");
        // "ALI" matches both listings, which share only the seller alice, so the search is
        // expected to match seller names ignoring case.
        String shown = type("join bob", "alice /econ set bob 10", "bob /ah list", "bob click 46", "bob chat ALI");
        assertShows(shown, "Type a search term in chat", "[bob] Search filter set to: ALI", "BREAD x1 bread x1", "TORCH x1 torch x1");
        shown = type("bob click 46", "bob chat tor");
        assertShows(shown, "TORCH x1 torch x1 | Seller: alice | Price: $7.00");
        assertFalse(shown.contains("BREAD") || shown.contains("<bob>"));
        // bob pays 10 − 7 = 3; alice had 1000 − 5.00 − 1.00 for the torch and gains 7, giving
        // 1001.
        assertShows(type("bob click 0", "bob /money", "alice /money"),
                "[bob] You bought 1x torch from the auction house.", "[bob] Balance: $3.00", "[alice] Balance: $1001.00");

        // Slot 48 prompts for a price for the held item; the last bread is listed at $40.00 and
        // leaves the inventory, so no "BREAD x1" line is printed.
        shown = type("alice /ah", "alice click 48", "alice chat 40", "alice inv");
        assertShows(shown, "Type a price in chat", "Your item is now listed", "Price: $40.00");
        assertFalse(shown.contains("BREAD x1\n") || shown.contains("<alice>"));
    }

    @Test
    void joinShowsTheBalanceInTheSidebar() {
        assertShows(type("alice /econ set bob 7", "join bob"), "[bob] sidebar Balance: $7.00");
    }

    @Test
    void balancesAndListingsSurviveARestart() throws Exception {
        // After buying one bread (997.50) and listing it at $9.00, stop() and boot() make a new
        // Server on the same folder, so both must come back from saved files.
        type("alice /shop bread 1");
        renameHeld("alice", "Fresh bread");
        type("alice /ah sell 9 1");
        server.stop();
        boot();
        assertShows(type("join alice", "alice /money", "alice /ah"), "Balance: $997.50", "0: BREAD x1 bread x1 | Seller: alice | Price: $9.00");
        // Operators live only in the Server object, so alice is made one again; her inventory is
        // filled with torches, so taking the listing back drops it, showing that its display name
        // survived the restart.
        assertShows(type("op alice", "alice /econ set alice 5000", "alice /shop torch 2304", "alice /ah", "alice click 0"),
                "BREAD x1 Fresh bread dropped at alice's feet");
    }

    @Test
    void refusesWhatThePlayerCannotAfford() {
        String id = listingId(type("join bob", "alice /shop bread 1", "alice /ah sell 50 1"));
        assertShows(type("bob /shop diamond 1"), "[bob] You need $100.00 to buy that.");
        assertShows(type("bob /pay alice 1"), "[bob] You do not have enough money to pay that amount.");
        assertShows(type("bob /ah buy " + id), "[bob] You need $50.00 to buy that.");
        // A failed menu purchase also pays nothing: alice stays at 1000 − 2.50 = 997.50.
        assertShows(type("bob /ah", "bob click 0", "alice /money"), "[bob] You need $50.00 to buy that.", "[alice] Balance: $997.50");
    }

    @Test
    void refusesAmountsThatAreNotPositiveFiniteNumbers() {
        type("join bob", "alice /shop bread 2");
        assertShows(type("alice /shop bread x"), "Amount must be a number.");
        assertShows(type("alice /shop bread 0"), "Amount must be positive.");
        assertShows(type("alice /pay bob x"), "Amount must be a number.");
        assertShows(type("alice /pay bob NaN"), "Amount must be a number.");
        assertShows(type("alice /pay bob -5"), "Amount must be greater than zero.");
        assertShows(type("alice /econ set bob Infinity"), "Amount must be a number.");
        assertShows(type("alice /ah sell x"), "Price must be a number.");
        assertShows(type("alice /ah sell NaN"), "Price must be greater than zero.");
        assertShows(type("alice /ah sell 5 x"), "Amount must be a number.");
        assertShows(type("alice /ah sell 5 0"), "Invalid amount.");
        assertShows(type("alice /ah buy x"), "Auction ID must be a number.");
        assertShows(type("alice /sell x"), "Amount must be a number.");
        // A negative amount is expected to sell one bread at $1.00: one bread stays, alice has 995
        // + 1 = 996, and bob's balance is unchanged.
        assertShows(type("alice /sell -5", "alice inv", "alice /money", "bob /money"),
                "You sold 1x bread for $1.00.", "0: BREAD x1", "[alice] Balance: $996.00", "[bob] Balance: $0.00");
    }

    @Test
    void refusesUnknownNamesAndWhatCannotBeSold() throws IOException {
        type("join bob", "alice /shop torch 1");
        assertShows(type("alice /pay alice 5"), "You cannot pay yourself.");
        assertShows(type("alice /pay carol 5"), "That player is not online.");
        assertShows(type("bob /econ set bob 99", "bob /money"), "[bob] You do not have permission to use that command.", "[bob] Balance: $0.00");
        assertShows(type("alice /shop emerald"), "That item is not sold in the shop.");
        assertShows(type("alice /sell", "alice inv"), "That item cannot be sold.", "0: TORCH x1");
        assertShows(type("alice /ah buy 123"), "That auction does not exist.");
        // The config now names only an unknown material, so after the reload that entry is not
        // offered and the shop is empty.
        Files.writeString(plugins.resolve("XEconomy/config.yml"), "shop:\n  ghost:\n    material: NOT_A_BLOCK\n    price: 1\n");
        assertShows(type("alice /econ reload", "alice /shop ghost", "alice /shop"), "That item is not sold in the shop.", "The shop is empty.");
    }

    @Test
    void chatPromptsTakeCancelAndEndOnABadPrice() {
        type("join bob", "alice /shop bread 1", "alice /ah");
        assertShows(type("alice click 46", "alice chat cancel"), "[alice] Search canceled.", "[alice] menu Auction House");
        String shown = type("alice click 48", "alice chat cancel");
        assertShows(shown, "[alice] Auction listing canceled.");
        assertFalse(shown.contains("menu") || shown.contains("<alice>"));
        // A price that is not a number ends the prompt, so the following "5" is ordinary chat that
        // bob sees, and the bread stays unlisted.
        assertShows(type("alice /ah", "alice click 48", "alice chat cheap", "alice chat 5", "alice inv"),
                "[alice] Please enter a valid number for the price.", "[bob] <alice> 5", "0: BREAD x1");
    }
}
