package org.bukkit;

import java.util.UUID;

/**
 * Stand-in for Bukkit's OfflinePlayer: a player the server knows, online or not.
 */
public interface OfflinePlayer {

    String getName();

    UUID getUniqueId();

    boolean isOp();

    boolean isOnline();
}
