/*
 * Stand-in for seamless' Android log handler, which no registry serves: a java.util.logging
 * handler that writes each record to android.util.Log.
 */
package org.seamless.android;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class FixedAndroidLogHandler extends Handler {

    @Override
    public void publish(LogRecord record) {
        String tag = record.getLoggerName() == null ? "jul" : record.getLoggerName();
        if (tag.length() > 23) {
            tag = tag.substring(tag.length() - 23);
        }
        int level = record.getLevel().intValue();
        int priority = level >= Level.SEVERE.intValue() ? Log.ERROR
                : level >= Level.WARNING.intValue() ? Log.WARN
                : level >= Level.INFO.intValue() ? Log.INFO : Log.DEBUG;
        // The raw message is logged with its parameters not filled in, unlike seamless' handler,
        // which formats each record first.
        String message = record.getMessage();
        if (record.getThrown() != null) {
            message += "\n" + Log.getStackTraceString(record.getThrown());
        }
        Log.println(priority, tag, message == null ? "" : message);
    }

    @Override
    public void flush() {
    }

    @Override
    public void close() {
    }
}
