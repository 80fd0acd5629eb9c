package com.common.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

/**
 * Helper methods shared by the logging classes.
 * 
 */
final class LogHelper {

	static boolean isEmpty(final CharSequence str) {
		return (str == null) || (str.length() == 0);
	}

	/**
	 * Both null counts as equal; two Strings use equals, other sequences compare char by char.
	 */
	static boolean contentEquals(final CharSequence lhs, final CharSequence rhs) {
		if (lhs == rhs) {
			return true;
		}

		if ((lhs == null) || (rhs == null)) {
			return false;
		} else {
			// Argument is a String
			if (lhs instanceof String && rhs instanceof String) {
				return lhs.equals(rhs);
			}

			final int length;
			if ((length = lhs.length()) != rhs.length()) {
				return false;
			}

			for (int i = 0; i < length; i++) {
				if (lhs.charAt(i) != rhs.charAt(i)) {
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * Dump stacktrace for loggable throwable.
	 * 
	 * @param t
	 *            the exception to be dumped.
	 * @return the stack trace as text, or an empty string.
	 * 
	 */
	static String stackTraceOf(final Throwable t) {
		if (t == null) {
			return "";
		}

		// Don't report non-loggable exceptions
		for (Throwable th = t; th != null; th = th.getCause()) {
			if (th instanceof UnknownHostException) {
				return "";
			}
		}

		// The trace is rendered to text in memory rather than printed.
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);

		t.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}

}
