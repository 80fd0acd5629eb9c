/*
 * Checks that LogManager formats a message only when arguments are given and sends it only to
 * appenders whose isLoggable accepts it. The Recorder appenders stay registered in LogManager
 * after the test.
 */
package com.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class LogManagerTest {

    /**
     * Records every write as "level:message" and gives a fixed answer to isLoggable.
     */
    private static class Recorder implements LogAppender {
        final List<String> lines = new ArrayList<>();
        final boolean loggable;

        Recorder(boolean loggable) {
            this.loggable = loggable;
        }

        @Override
        public void write(int level, String tag, String message) {
            lines.add(level + ":" + message);
        }

        @Override
        public boolean isLoggable(int level, String tag) {
            return loggable;
        }
    }

    @Test
    public void formatsOnlyWithArgumentsAndSkipsAppendersThatRefuse() {
        Recorder taking = new Recorder(true);
        Recorder refusing = new Recorder(false);
        LogManager.addAppender(taking);
        LogManager.addAppender(refusing);

        // With arguments, the message is treated as a format string.
        LogManager.log("login %s in %d ms", "ok", 12);
        // Without arguments, the text is passed unchanged, so the lone "%" does not fail as a
        // format.
        LogManager.log("100% done");
        // A null message is replaced by a fixed placeholder text.
        LogManager.log(null);

        // log without a level writes at Log.ERROR.
        assertEquals(Log.ERROR + ":login ok in 12 ms", taking.lines.get(0));
        assertEquals(Log.ERROR + ":100% done", taking.lines.get(1));
        assertEquals(Log.ERROR + ":Empty/NULL log message", taking.lines.get(2));
        // An appender whose isLoggable returns false is never written to.
        assertTrue(refusing.lines.isEmpty());
    }
}
