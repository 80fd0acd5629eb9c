package com.common.log;

/**
 * Receives the messages that the {@link LogHandler} dispatches.
 */
public interface LogAppender {

    void write(int level, String tag, String message);

    boolean isLoggable(int level, String tag);
}
