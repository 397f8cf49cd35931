package org.bukkit.event.entity;

/**
 * Stand-in for Bukkit's PlayerDeathEvent: only its death message.
 */
public class PlayerDeathEvent {

    private final String deathMessage;

    public PlayerDeathEvent(String deathMessage) {
        this.deathMessage = deathMessage;
    }

    public String getDeathMessage() {
        return deathMessage;
    }
}
