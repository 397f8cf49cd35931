package dev.viper.shaded.telegram.telegrambots.meta.generics;

import dev.viper.shaded.telegram.telegrambots.meta.exceptions.TelegramApiException;

/**
 * Base webhook implementation
 */
public interface Webhook {

    /**
     * Starts the webhook server
     */
    void startServer() throws TelegramApiException;

    /**
     * Registers a webhook bot and it's own callback
     */
    void registerWebhook(WebhookBot callback);

    /**
     * Sets the internal url for webhook API
     */
    void setInternalUrl(String internalUrl);

    /**
     * Sets the key store path and its password
     */
    void setKeyStore(String keyStore, String keyStorePassword) throws TelegramApiException;
}
