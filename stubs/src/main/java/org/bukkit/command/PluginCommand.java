// Stand-in for the Bukkit API, which no registry here serves: only what XEconomy calls.
package org.bukkit.command;

/**
 * A command declared in plugin.yml; its executor is the plug-in until another is set.
 */
public class PluginCommand extends Command {
    private CommandExecutor executor;

    public PluginCommand(String name, String usage, CommandExecutor executor) {
        super(name, usage);
        this.executor = executor;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    /**
     * Runs the executor; when it returns false the sender is shown the usage.
     */
    public void execute(CommandSender sender, String label, String[] args) {
        if (!executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(getUsage());
        }
    }
}
