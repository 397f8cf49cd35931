package org.bukkit.command;

/**
 * Stand-in for Bukkit's plugin command: a command from plugin.yml that runs its executor, and shows
 * its usage line when the executor returns false.
 */
public class Command {

    private final String usage;
    private CommandExecutor executor;

    public Command(String usage) {
        this.usage = usage;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // Unlike Bukkit, skips the command permission check.
        if (!executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(usage.replace("<command>", label));
        }
        return true;
    }
}
