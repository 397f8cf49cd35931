package dev.viper.shaded.telegram.telegrambots.meta.generics;

import dev.viper.shaded.telegram.telegrambots.meta.api.methods.BotApiMethod;
import dev.viper.shaded.telegram.telegrambots.meta.api.methods.updates.SetWebhook;
import dev.viper.shaded.telegram.telegrambots.meta.api.objects.Update;
import dev.viper.shaded.telegram.telegrambots.meta.exceptions.TelegramApiException;

/**
 * This interface represents a Bot that uses the Webhook method to receive status updates.
 */
public interface WebhookBot extends TelegramBot {

    /**
     * Will be called once new updates are received
     */
    BotApiMethod<?> onWebhookUpdateReceived(Update update);

    /**
     * Sets the webhook into the Telegram servers.
     */
    void setWebhook(SetWebhook setWebhook) throws TelegramApiException;

    /**
     * Returns the webhook path
     */
    String getBotPath();
}
