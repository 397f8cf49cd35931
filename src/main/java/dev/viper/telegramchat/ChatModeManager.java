package dev.viper.telegramchat;

import java.util.HashMap;
import java.util.UUID;

public class ChatModeManager {

    /**
     * Players with no stored mode are treated as MINECRAFT.
     */
    public enum ChatMode {
        TELEGRAM,
        MINECRAFT
    }

    /**
     * Plain HashMap with no synchronization, yet it is read from the async chat event.
     */
    private final HashMap<UUID, ChatMode> playerModes = new HashMap<>();

    public void setMode(UUID playerId, ChatMode mode) {
        playerModes.put(playerId, mode);
    }

    public ChatMode getMode(UUID playerId) {
        // Unknown players fall back to MINECRAFT, so clearAllModes resets everyone to normal chat.
        return playerModes.getOrDefault(playerId, ChatMode.MINECRAFT);
    }

    public void clearAllModes() {
        playerModes.clear();
    }
}
