package dev.viper.shaded.telegram.telegrambots.meta.generics;

/**
 * Represents a session created from a specific long polling bot
 */
public interface BotSession {

    /**
     * Sets the bot options
     */
    void setOptions(BotOptions options);

    /**
     * Sets the bot token
     */
    void setToken(String botToken);

    /**
     * Sets the bot callback for session
     */
    void setCallback(LongPollingBot callback);

    /**
     * Starts the bot session
     */
    void start();

    /**
     * Stops the bot session
     */
    void stop();

    /**
     * @return A boolean indicating if bot session is running
     */
    boolean isRunning();
}
