package com.cyletec.internal;

import android.util.Log;

/**
 * A log sink. Levels are those of android.util.Log; every helper ends in print.
 */
@FunctionalInterface
public interface Logger {

    void print(int level, String tag, String message);

    default void verbose(String tag, String message, Object... args) {
        print(Log.VERBOSE, tag, String.format(message, args));
    }

    default void debug(String tag, String message, Object... args) {
        print(Log.DEBUG, tag, String.format(message, args));
    }

    default void info(String tag, String message, Object... args) {
        print(Log.INFO, tag, String.format(message, args));
    }

    default void warn(String tag, String message, Object... args) {
        print(Log.WARN, tag, String.format(message, args));
    }

    default void error(String tag, String message, Object... args) {
        print(Log.ERROR, tag, String.format(message, args));
    }

    /**
     * Appends the stack trace of the cause, if any, to the message.
     */
    default void log(int level, String tag, String message, Throwable tr) {
        print(level, tag, tr == null ? message : message + '\n' + Log.getStackTraceString(tr));
    }

    default void debugWithCause(String tag, String message, Throwable tr) {
        log(Log.DEBUG, tag, message, tr);
    }

    default void errorWithCause(String tag, String message, Throwable tr) {
        log(Log.ERROR, tag, message, tr);
    }
}
