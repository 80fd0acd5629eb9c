/*
 * Process-wide singleton that hands appenders a LogSink; the default sink prints with
 * android.util.Log.println and replaces a null tag with "LogManager".
 */
package com.common.log;

import android.util.Log;

/**
 * Holds the sink that appenders print to; by default Android's log.
 */
public final class LogFactory {

    private static final LogFactory INSTANCE = new LogFactory();

    private LogSink sink = new LogSink() {
        @Override
        public void print(int level, String tag, String message) {
            Log.println(level, tag == null ? "LogManager" : tag, message);
        }
    };

    private LogFactory() {
    }

    public static LogFactory getInstance() {
        return INSTANCE;
    }

    public LogSink getSink() {
        return sink;
    }
}
