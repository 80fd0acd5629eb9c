/*
 * Forwards each write to a single LogSink, taken from LogFactory's singleton or passed in, and
 * reports every level and tag as loggable, so nothing is filtered here.
 */
package com.common.log;

/**
 * Appender that passes every message on to a {@link LogSink}.
 */
public class DefaultAppender implements LogAppender {

    private final LogSink sink;

    public DefaultAppender() {
        sink = LogFactory.getInstance().getSink();
    }

    public DefaultAppender(LogSink sink) {
        this.sink = sink;
    }

    @Override
    public void write(int level, String tag, String message) {
        sink.print(level, tag, message);
    }

    @Override
    public boolean isLoggable(int level, String tag) {
        return true;
    }
}
