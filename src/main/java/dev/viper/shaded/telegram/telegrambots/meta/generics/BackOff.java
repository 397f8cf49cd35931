package dev.viper.shaded.telegram.telegrambots.meta.generics;

/**
 * Describes a simple BackOff
 */
public interface BackOff {
    /**
     * If either if any outstanding negative event got resolved or if no error occured, than BackOff should reset itself, because
     * we can use a fresh start then.
     */
    void reset();

    /**
     * Returns the next backoff time in milliseconds.
     *
     * @return the next backoff time in milliseconds
     */
    long nextBackOffMillis();

}
