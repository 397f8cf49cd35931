package dev.viper.shaded.telegram.telegrambots.meta.generics;

/**
 * Basic interface for any component that reads updates from an external source with the goal of generating internal updates
 * representations. If it's using polling to receive the updates, use LongPollingReader. If not, use UpdatesHandler
 */
public interface UpdatesReader {

    /**
     * Should create an infinity loop to read updates
     */
    void start();

}
