/*
 * Executes /tg for players only: with no arguments it switches the player to the Telegram chat
 * mode, and the subcommands info and help print plugin details or usage. Every branch returns
 * true, so the server never shows the command's usage text.
 */
package dev.viper.telegramchat;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TelegramCommand implements CommandExecutor {

    private final TelegramChatBridge plugin;
    private final ChatModeManager chatModeManager;

    public TelegramCommand(TelegramChatBridge plugin, ChatModeManager manager) {
        this.plugin = plugin;
        this.chatModeManager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Console and other non-player senders only get an error message.
        if (sender instanceof Player player) {
            if (args.length == 0) {
                // /tg ohne Argumente ⇒ Wechsel in Telegram-Chatmodus
                chatModeManager.setMode(player.getUniqueId(), ChatModeManager.ChatMode.TELEGRAM);
                // Reads the config message directly with its own default, then translates '&'
                // colour codes before sending.
                String msg = plugin.getConfig().getString("messages.mode-set-telegram", "Du bist jetzt im Telegram-Chatmodus.");
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
                return true;
            } else {
                // /tg mit Unterbefehlen
                String sub = args[0].toLowerCase();
                // The subcommand was lower-cased above, so 'INFO' matches too; any further
                // arguments are ignored.
                if (sub.equals("info")) {
                    // Info-Befehl: Plugin-Infos anzeigen
                    player.sendMessage(ChatColor.DARK_GRAY + "=== TelegramChatBridge Info ===");
                    player.sendMessage(ChatColor.GRAY + "Version: " + ChatColor.WHITE + plugin.getDescription().getVersion());
                    player.sendMessage(ChatColor.GRAY + "Ersteller: " + ChatColor.WHITE + "Sample_Dev");

                    // Chat-Typ ermitteln anhand der Chat-ID
                    String chatId = plugin.getChatId();
                    String chatType = "Unbekannt";
                    if (chatId != null) {
                        if (chatId.startsWith("-")) {
                            chatType = "Gruppenchat";
                        } else {
                            chatType = "Privat Chat";
                        }
                    }
                    player.sendMessage(ChatColor.GRAY + "Chat-Typ: " + ChatColor.WHITE + chatType);
                    return true;
                } else if (sub.equals("help")) {
                    // Hilfe-Befehl: Alle verfügbaren /tg Unterbefehle anzeigen
                    player.sendMessage(ChatColor.GREEN + "=== TelegramChatBridge Befehle ===");
                    player.sendMessage(ChatColor.YELLOW + "/tg" + ChatColor.WHITE + " - Wechsel in Telegram-Chatmodus");
                    player.sendMessage(ChatColor.YELLOW + "/tg info" + ChatColor.WHITE + " - Plugin-Informationen anzeigen");
                    player.sendMessage(ChatColor.YELLOW + "/tg help" + ChatColor.WHITE + " - Diese Hilfe anzeigen");
                    return true;
                }
                // Unbekannter Unterbefehl
                player.sendMessage(ChatColor.RED + "Unbekannter Unterbefehl. Nutze /tg help");
                return true;
            }
        } else {
            sender.sendMessage(ChatColor.RED + "Dieser Befehl kann nur von einem Spieler ausgeführt werden.");
            return true;
        }
    }
}
