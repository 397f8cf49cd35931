package dev.viper.stubs;

import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.entity.Player;

/**
 * Stand-in for a Minecraft player: what it is sent is printed as "[name] message"; its permissions
 * are its op status.
 */
class StandInPlayer implements Player {

    private final String name;
    private final UUID uniqueId;
    private final Consumer<String> out;
    boolean op;
    boolean online;

    StandInPlayer(String name, UUID uniqueId, Consumer<String> out) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.out = out;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Every permission follows op status here, unlike Bukkit's per-permission checks.
        return op;
    }

    @Override
    public void sendMessage(String message) {
        out.accept("[" + name + "] " + message);
    }
}
