package com.common.log;

/**
 * Where a {@link DefaultAppender} prints a message.
 */
public interface LogSink {

    void print(int level, String tag, String message);
}
