package dev.viper.shaded.telegram.telegrambots.meta.updateshandlers;

import dev.viper.shaded.telegram.telegrambots.meta.api.methods.BotApiMethod;
import dev.viper.shaded.telegram.telegrambots.meta.exceptions.TelegramApiRequestException;

import java.io.Serializable;

/**
 * Callback interface for Telegram Messages
 *
 * @param <T> Serializable type of methods execution result
 */
public interface SentCallback<T extends Serializable> {
    /**
     * Receives the executed method together with its parsed result of type T.
     */
    void onResult(BotApiMethod<T> method, T response);
    /**
     * Used when the Telegram API answered with an error, as distinct from a local failure.
     */
    void onError(BotApiMethod<T> method, TelegramApiRequestException apiException);
    /**
     * Used for failures that are not API error responses, such as I/O or parsing errors.
     */
    void onException(BotApiMethod<T> method, Exception exception);
}
