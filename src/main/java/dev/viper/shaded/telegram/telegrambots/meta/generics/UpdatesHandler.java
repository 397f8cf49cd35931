package dev.viper.shaded.telegram.telegrambots.meta.generics;

/**
 * base interface for any component that is holding incoming updates
 * Should be combined with LongPollingReader
 */
public interface UpdatesHandler {

}
