/*
 * Per-player chat mode store; a player without an entry counts as MINECRAFT, so setMode is only
 * needed to leave that default.
 */
package dev.viper.telegramchat;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ChatModeManager {

    public enum ChatMode {
        TELEGRAM,
        MINECRAFT
    }

    /**
     * Concurrent, as it is read from the async chat event.
     */
    private final ConcurrentHashMap<UUID, ChatMode> playerModes = new ConcurrentHashMap<>();

    public void setMode(UUID playerId, ChatMode mode) {
        playerModes.put(playerId, mode);
    }

    public ChatMode getMode(UUID playerId) {
        return playerModes.getOrDefault(playerId, ChatMode.MINECRAFT);
    }

    /**
     * Resets every player to the MINECRAFT default at once.
     */
    public void clearAllModes() {
        playerModes.clear();
    }
}
