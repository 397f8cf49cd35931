package dev.viper.shaded.telegram.telegrambots.meta.updateshandlers;

import java.io.File;

/**
 * Callback interface for Telegram downloads
 *
 * @param <T> Object to get from onResult/onException to work with
 */
public interface DownloadFileCallback<T> {
    /**
     * Called with the caller's context object once the download has finished, together with the
     * resulting file.
     */
    void onResult(T object, File file);
    /**
     * Called instead of onResult when the download fails, with the same context object and the
     * cause.
     */
    void onException(T object, Exception e);
}
