package com.common.log;

/**
 * Static entry point for logging.
 */
public final class LogManager {

    /**
     * One dispatcher shared by every caller and appender.
     */
    private static LogHandler handler = new LogDispatcher();

    /**
     * Not instantiable.
     */
    private LogManager() {

    }

    /**
     * Logs a formatted message at error level.
     *
     * @param format Print format.
     * @param args   Arguments.
     */
    public static void log(String format, Object... args) {
        // Always error level with no throwable, whatever the message.
        handler.error(null, format, args);
    }

    /**
     * Add a {@link LogAppender}.
     */
    public static void addAppender(LogAppender appender) {
        handler.addAppender(appender);
    }

}
