package com.common.log;

/**
 * Dispatches log messages to the registered appenders.
 * 
 */
public interface LogHandler {

	/**
	 * Logs at error level.
	 * 
	 * @param t
	 *            Throwable for the error.
	 * @param msgFormat
	 *            Format for the message.
	 * @param args
	 *            Arguments for message print.
	 * @see String#format(String, Object...).
	 */
	void error(Throwable t, String msgFormat, Object... args);

	/**
	 * Add a {@link LogAppender}.
	 * 
	 * @param appender
	 *            An instance of {@link LogAppender}.
	 */
	void addAppender(LogAppender appender);

}
