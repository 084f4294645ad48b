// Stand-in for a Minecraft server, which no registry here serves: it loads the plug-in named by
// plugin.yml on the class path and lets a person at the console join players, type their commands
// and chat, and click menu slots. It is also the Bukkit API's Server type.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.ScoreboardManager;

public class Server {
    private static final String HELP = "Lines: join NAME | quit NAME | op NAME | stop | /command args"
            + " | NAME /command args | NAME chat text | NAME click SLOT | NAME hold SLOT | NAME inv";

    private final File pluginsFolder;
    private final PrintStream out;
    private final CommandSender console;
    private final PluginManager pluginManager = new PluginManager();
    private final ScoreboardManager scoreboardManager = new ScoreboardManager();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<UUID, Player> onlinePlayers = new LinkedHashMap<>();
    private final Set<UUID> operators = new HashSet<>();
    private final World world;
    private JavaPlugin plugin;

    /**
     * Plug-ins keep their data in pluginsFolder/NAME; all output goes to out.
     */
    public Server(File pluginsFolder, PrintStream out) {
        this.pluginsFolder = pluginsFolder;
        this.out = out;
        this.console = message -> out.println(ChatColor.stripColor(message));
        this.world = new World(out);
    }

    /**
     * Starts with the data folder plugins/ under the working folder and reads one line at a time
     * until "stop" or the end of input.
     */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("plugins"), System.out);
        server.start();
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            try {
                if (!server.handle(line)) {
                    break;
                }
            } catch (RuntimeException e) {
                System.out.println("Error: " + e);
            }
        }
        server.stop();
    }

    /**
     * Reads plugin.yml, creates its main class, declares its commands and permissions, then
     * enables it.
     */
    public void start() throws IOException, ReflectiveOperationException {
        YamlConfiguration description;
        try (Reader reader = new InputStreamReader(Server.class.getClassLoader().getResourceAsStream("plugin.yml"), StandardCharsets.UTF_8)) {
            description = YamlConfiguration.loadConfiguration(reader);
        }
        String name = description.getString("name");
        plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name));

        ConfigurationSection commandSection = description.getConfigurationSection("commands");
        for (String command : commandSection.getKeys(false)) {
            String usage = commandSection.getConfigurationSection(command).getString("usage", "/" + command);
            commands.put(command.toLowerCase(Locale.ROOT), new PluginCommand(command, usage, plugin));
        }
        ConfigurationSection permissions = description.getConfigurationSection("permissions");
        if (permissions != null) {
            for (String permission : permissions.getKeys(false)) {
                permissionDefaults.put(permission, permissions.getConfigurationSection(permission).getString("default", "op"));
            }
        }

        Bukkit.setServer(this);
        // Only onEnable is called; a Bukkit server also calls the plug-in's onLoad before enabling
        // it.
        plugin.onEnable();
        out.println("Enabled " + name);
    }

    public void stop() {
        plugin.onDisable();
        out.println("Stopped");
    }

    /**
     * Runs one console line; false for "stop".
     */
    public boolean handle(String line) {
        String[] words = line.trim().split("\\s+", 2);
        if (words[0].equals("stop")) {
            return false;
        }
        if (words[0].startsWith("/")) {
            dispatch(console, line.trim().substring(1));
        } else if (words.length < 2) {
            out.println(HELP);
        } else if (words[0].equals("join")) {
            Player player = new Player(words[1], out, world);
            onlinePlayers.put(player.getUniqueId(), player);
            out.println(words[1] + " joined");
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if (words[0].equals("quit")) {
            // Quitting only removes the player here; unlike a Bukkit server, no PlayerQuitEvent is
            // fired.
            onlinePlayers.remove(new OfflinePlayer(words[1]).getUniqueId());
            out.println(words[1] + " left");
        } else if (words[0].equals("op")) {
            operators.add(new OfflinePlayer(words[1]).getUniqueId());
            out.println(words[1] + " is an operator");
        } else {
            act(words[0], words[1]);
        }
        return true;
    }

    private void act(String name, String action) {
        Player player = getPlayer(name);
        if (player == null) {
            out.println(name + " is not online");
            return;
        }
        if (action.startsWith("/")) {
            dispatch(player, action.substring(1));
            return;
        }
        String[] words = action.split("\\s+", 2);
        String argument = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "chat" -> {
                // Only the deprecated PlayerChatEvent is fired, on the calling thread; a Bukkit
                // server fires AsyncPlayerChatEvent for chat.
                PlayerChatEvent event = new PlayerChatEvent(player, argument);
                pluginManager.callEvent(event);
                if (!event.isCancelled()) {
                    for (Player online : onlinePlayers.values()) {
                        online.sendMessage("<" + player.getName() + "> " + argument);
                    }
                }
            }
            case "click" -> {
                if (player.getOpenInventory() == null) {
                    out.println(name + " has no menu open");
                } else {
                    pluginManager.callEvent(new InventoryClickEvent(player.getOpenInventory(), player, Integer.parseInt(argument)));
                }
            }
            case "hold" -> player.getInventory().setHeldItemSlot(Integer.parseInt(argument));
            case "inv" -> player.show("inventory, holding slot " + player.getInventory().getHeldItemSlot(), player.getInventory());
            default -> out.println(HELP);
        }
    }

    /**
     * Runs "name args" as the sender; an unknown name says so.
     */
    private void dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: /" + words[0]);
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name.toLowerCase(Locale.ROOT));
    }

    /**
     * A permission's default from plugin.yml ("op" when undeclared) decides, by operator status.
     */
    public boolean hasPermission(Player player, String permission) {
        boolean op = operators.contains(player.getUniqueId());
        return switch (permissionDefaults.getOrDefault(permission, "op").toLowerCase(Locale.ROOT)) {
            case "true" -> true;
            case "false" -> false;
            case "not op" -> !op;
            default -> op;
        };
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    public Collection<Player> getOnlinePlayers() {
        // A copy is returned, where Bukkit returns an unmodifiable view of the online players.
        return new ArrayList<>(onlinePlayers.values());
    }

    /**
     * The online player of that name, in any case, or null.
     */
    public Player getPlayer(String name) {
        // The whole name must match; Bukkit's getPlayer(String) also falls back to a player whose
        // name starts with the given text.
        for (Player player : onlinePlayers.values()) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public Player getPlayer(UUID id) {
        return onlinePlayers.get(id);
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player online = getPlayer(name);
        return online != null ? online : new OfflinePlayer(name);
    }

    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is not passed on and the size is not checked; Bukkit rejects a size that is
        // not a multiple of 9 from 9 to 54.
        return new Inventory(size, title);
    }
}
