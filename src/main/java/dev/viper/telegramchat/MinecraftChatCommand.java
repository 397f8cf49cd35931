/*
 * Command that puts the sending player back into MINECRAFT chat mode and confirms it with a
 * configurable message.
 */
package dev.viper.telegramchat;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles the command to switch to Minecraft chat mode.
 */
public class MinecraftChatCommand implements CommandExecutor {
    private final ChatModeManager chatModeManager;

    public MinecraftChatCommand(ChatModeManager manager) {
        this.chatModeManager = manager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Non-player senders such as the console get false, which Bukkit answers by showing the
        // command's usage text.
        if (sender instanceof Player player) {
            chatModeManager.setMode(player.getUniqueId(), ChatModeManager.ChatMode.MINECRAFT);
            // The text is read from the config on each use and its '&' color codes are translated
            // before sending.
            String msg = TelegramChatBridge.getInstance().getConfig().getString("messages.mode-set-minecraft");
            player.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
            return true;
        }
        return false;
    }
}
