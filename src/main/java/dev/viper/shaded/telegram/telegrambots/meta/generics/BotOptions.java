package dev.viper.shaded.telegram.telegrambots.meta.generics;

/**
 * Describes basic settings parts that can be set for a telegrambots application
 */
public interface BotOptions {
    /**
     * Should return the Base Url that for Api Calls. In not Bot Api mode it should return an empty String.
     *
     * @return Base Url.
     */
    String getBaseUrl();

}
