package dev.viper.shaded.telegram.telegrambots.meta.generics;

/**
 * Describes a basic Telegram Bot
 */
public interface TelegramBot {
    /**
     * This method returns the bot's username
     *
     * @return the bot's username
     */
    String getBotUsername();

    /**
     * This method returns the bot's token for communicating with the Telegram server
     *
     * @return the bot's token
     */
    String getBotToken();

    /**
     * Will be called on bot register
     */
    default void onRegister() {

    }

}
