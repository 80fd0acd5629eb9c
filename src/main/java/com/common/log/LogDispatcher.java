package com.common.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles log print and log appender.
 */
class LogDispatcher implements LogHandler {

    /**
     * The tag is per thread, so one thread's tag never labels another thread's message.
     */
    private final ThreadLocal<String> tag;

    private final List<LogAppender> appenders;

    public LogDispatcher() {
        tag = new ThreadLocal<>();
        appenders = new ArrayList<>();
    }

    @Override
    public void error(Throwable t, String msgFormat, Object... args) {
        log(Log.ERROR, t, msgFormat, args);
    }

    @Override
    public void addAppender(LogAppender appender) {
        appenders.add(appender);
    }

    private synchronized void log(int level, Throwable t, String msgFormat, Object... args) {
        // Reading the tag clears it, so a tag labels one message only.
        dispatch(level, popTag(), formatMessage(msgFormat, args), t);
    }

    public synchronized void dispatch(int logLevel, String logTag, String logMsg, Throwable throwable) {

        // If there is an exception to be logged, we log its stack trace
        if (throwable != null && logMsg != null) {
            logMsg += " : " + LogHelper.stackTraceOf(throwable);
        }

        // If an exception is explicitly passed into a log message with an empty
        // message the exception still needs to be logged
        if (throwable != null && logMsg == null) {
            // A suppressed trace is empty, so a null message with such an exception still ends up
            // as the placeholder.
            logMsg = LogHelper.stackTraceOf(throwable);
        }

        // If empty or null, use a placeholder message
        if (LogHelper.isEmpty(logMsg)) {
            logMsg = "Empty/NULL log message";
        }

        // Loop over all appenders
        for (LogAppender appender : appenders) {
            // Appenders are asked in registration order.
            if (appender.isLoggable(logLevel, logTag)) {
                appender.write(logLevel, logTag, logMsg);
            }
        }
    }

    private String popTag() {
        String logTag = tag.get();
        if (logTag != null) {
            tag.remove();
            return logTag;
        }
        return null;
    }

    private String formatMessage(String msgFormat, Object... args) {
        // Without arguments the text skips String.format, so a stray '%' cannot throw.
        if (args == null || args.length == 0) {
            return msgFormat;
        }
        return String.format(msgFormat, args);
    }

}
