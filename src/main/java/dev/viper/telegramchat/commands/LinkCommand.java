/*
 * Handles the player-only link command. It turns away console senders, players who are already
 * linked and players still on cooldown, each with a message read from the plugin config that falls
 * back to German text. Otherwise it asks the account link manager for a verification code and
 * shows it to the player with instructions. Every path returns true, so Bukkit never prints the
 * command's usage text.
 */
package dev.viper.telegramchat.commands;

import dev.viper.telegramchat.AccountLinkManager;
import dev.viper.telegramchat.TelegramChatBridge;

import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class LinkCommand implements CommandExecutor {

    private final TelegramChatBridge plugin;
    private final AccountLinkManager linkManager;

    public LinkCommand(TelegramChatBridge plugin) {
        this.plugin = plugin;
        // The manager reference is captured once at construction, and every later call in
        // onCommand goes through this same instance.
        this.linkManager = plugin.getAccountLinkManager();
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    plugin.getConfig().getString("messages.link.only-players", "Diesen Befehl kannst du nur als Spieler verwenden.")));
            return true;
        }

        UUID uuid = player.getUniqueId();

        // 1. Prüfen, ob der Spieler bereits verlinkt ist
        if (linkManager.isLinked(uuid)) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    plugin.getConfig().getString("messages.link.already-linked", "Dein Account ist bereits mit Telegram verknüpft.")));
            return true;
        }

        // 2. Prüfen, ob der Spieler im Cooldown ist
        if (linkManager.isOnCooldown(uuid)) {
            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    plugin.getConfig().getString("messages.link.cooldown", "Bitte warte einen Moment, bevor du einen neuen Code anforderst.")));
            return true;
        }

        // 3. Code generieren und Cooldown setzen
        String code = linkManager.generateVerificationCode(uuid);
        // The cooldown is set right after a code is issued, so a second request within the
        // cooldown window is stopped by the earlier check instead of producing another code.
        linkManager.setCooldown(uuid);

        // 4. Nachricht an den Spieler senden
        String codeMessage = plugin.getConfig().getString("messages.link.code", "Dein Verifizierungscode lautet: {code}").replace("{code}", code);
        String instructionsMessage = plugin.getConfig().getString("messages.link.instructions", "Sende in Telegram: /verify {code}").replace("{code}", code);

        player.sendMessage(ChatColor.translateAlternateColorCodes('&', codeMessage));
        player.sendMessage(ChatColor.translateAlternateColorCodes('&', instructionsMessage));

        return true;
    }
}
