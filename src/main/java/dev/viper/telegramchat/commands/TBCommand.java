/*
 * Dispatches the subcommands of the bridge's admin command. With no argument or with help, it
 * sends the configurable help text. The reload subcommand needs the admin permission and reloads
 * the config and restarts the Telegram bot. The info subcommand prints fixed plugin details, and
 * any other subcommand gets an unknown-command reply. Only the first argument is read, and it is
 * lowercased, so RELOAD and reload match alike. All branches return true, so Bukkit never shows
 * the command's usage string.
 */
package dev.viper.telegramchat.commands;

import dev.viper.telegramchat.TelegramChatBridge;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class TBCommand implements CommandExecutor {

    private final TelegramChatBridge plugin;

    public TBCommand(TelegramChatBridge plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            sendHelpMessage(sender);
            return true;
        }

        String subCommand = args[0].toLowerCase();
        switch (subCommand) {
            case "reload":
                // Only reload checks a permission; info and help are open to every sender,
                // including the console.
                if (!sender.hasPermission("telegramchat.admin")) {
                    sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                            plugin.getConfig().getString("messages.no-permission", "&cDu hast keine Berechtigung für diesen Befehl.")));
                    return true;
                }

                // The config is reloaded before the bot is stopped and started again; the bot keeps
                // its token, API address and chat ids, polls in a new session, and reads formats and
                // messages from the new config.
                plugin.reloadConfig();
                plugin.getBotHandler().stop();
                plugin.getBotHandler().start();

                // The success text is read after reloadConfig, so an edited
                // messages.reload-success value already applies to this reply.
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        plugin.getConfig().getString("messages.reload-success", "&aKonfiguration und Bot wurden erfolgreich neu geladen.")));

                plugin.getLogger().info("Konfiguration und Telegram-Bot neu geladen von " + sender.getName());
                break;
            case "info":
                // The info text is built into the code rather than read from the config, so server
                // owners cannot change it through the config file.
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        "&6TelegramChatBridge\n&7Version: &f1.0\n&7Ersteller: &fSample_Dev"));
                break;
            case "help":
                sendHelpMessage(sender);
                break;
            default:
                // The lowercased subcommand fills {command}; for example, /tb Foo yields
                // "Unbekannter Befehl: foo" with the default text.
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                        plugin.getConfig().getString("messages.unknown-command", "&cUnbekannter Befehl: {command}").replace("{command}", subCommand)));
                break;
        }

        return true;
    }

    private void sendHelpMessage(CommandSender sender) {
        // The long fallback list is used only when messages.help is missing from the config. A
        // configured value replaces the whole list, so it must name every command itself, and &
        // codes are translated in both cases.
        String helpMessage = ChatColor.translateAlternateColorCodes('&',
                plugin.getConfig().getString("messages.help", "&6TelegramChatBridge Hilfe\n" +
                "&7Minecraft-Befehle:\n" +
                "&f/tg &7- Wechselt in den Telegram-Chatmodus\n" +
                "&f/chat &7- Wechselt in den Minecraft-Chatmodus\n" +
                "&f/link &7- Verknüpft deinen Minecraft-Account mit Telegram\n" +
                "&f/tb reload &7- Lädt die Konfiguration und den Bot neu (nur Admins)\n" +
                "&f/tb info &7- Zeigt Plugin-Informationen an\n" +
                "&f/tb help &7- Zeigt diese Hilfe an\n" +
                "&7Telegram-Befehle:\n" +
                "&f/verify <Code> &7- Verknüpft deinen Telegram-Account mit Minecraft\n" +
                "&f/online &7- Zeigt die Liste der online Spieler\n" +
                "&f/time &7- Zeigt die Serverzeit an\n" +
                "&f/say <Nachricht> &7- Sendet eine Nachricht an den Minecraft-Chat\n" +
                "&f/r <Spieler> <Nachricht> &7- Sendet eine private Nachricht\n" +
                "&f/mem &7- Zeigt den Server-Speicher (nur Admins)\n" +
                "&f/status &7- Zeigt die Serverlaufzeit an")

        );

        sender.sendMessage(helpMessage);
    }
}
