package dev.viper.telegramchat;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Forwards chat to Telegram for players in Telegram mode instead of the server chat.
 */
public class ChatListener implements Listener {

    private final TelegramChatBridge plugin;

    public ChatListener(TelegramChatBridge plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        ChatModeManager.ChatMode mode = plugin.getChatModeManager().getMode(player.getUniqueId());
        String username = player.getName();
        String message = event.getMessage();

        // Sende nur Telegram-Nachrichten an den Bot, wenn der Spieler im Telegram-Modus ist
        if (mode == ChatModeManager.ChatMode.TELEGRAM) {
            plugin.getBotHandler().sendMessageToTelegram(username, message); // Nur im Telegram-Modus
            // Cancelling keeps the message out of in-game chat; it is only sent to Telegram.
            event.setCancelled(true); // Minecraft-Chat unterdrücken
        }
        // Keine Logik für den Minecraft-Modus nötig, da es der Standard-Chat ist
    }
}
