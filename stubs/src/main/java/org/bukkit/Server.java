package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

/**
 * Stand-in for Bukkit's Server: what the plugin reaches through getServer() and Bukkit.
 */
public interface Server {

    PluginManager getPluginManager();

    Collection<? extends Player> getOnlinePlayers();

    OfflinePlayer getOfflinePlayer(UUID id);

    Player getPlayer(UUID id);

    Player getPlayerExact(String name);
}
