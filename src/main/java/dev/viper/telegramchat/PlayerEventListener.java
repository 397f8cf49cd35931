/*
 * Forwards join, leave and death events to Telegram through the bot handler, each under the sender
 * name "Server". Join and leave share one on/off switch and deaths have their own, so each kind
 * can be silenced separately.
 */
package dev.viper.telegramchat;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerEventListener implements Listener {

    private final TelegramChatBridge plugin;

    public PlayerEventListener(TelegramChatBridge plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        // join und leave nachrichten
        if (!plugin.isJoinAndLeaveEnabled()) {
            return;
        }
        String message = event.getPlayer().getName() + " ist dem Server beigetreten.";
        plugin.getBotHandler().sendMessageToTelegram("Server", message);
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // join und leave nachrichten
        if (!plugin.isJoinAndLeaveEnabled()) {
            return;
        }
        String message = event.getPlayer().getName() + " hat den Server verlassen.";
        plugin.getBotHandler().sendMessageToTelegram("Server", message);
    }

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        // todesnachrichten
        if (!plugin.isDeathEventEnabled()) {
            return;
        }
        // Uses the death text exactly as the event supplies it, with no added prefix.
        String message = event.getDeathMessage();
        plugin.getBotHandler().sendMessageToTelegram("Server", message);
    }
}
