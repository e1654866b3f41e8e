/*
 * Static logging front end that fans each message out to registered sinks. Each sink is kept with
 * a minimum level, and the broadcaster lambda forwards a message only to sinks whose minimum is at
 * or below the message level; the static methods all delegate to that broadcaster. Sinks are
 * visited on a parallel stream, so their order is not fixed and sinks may be called on different
 * threads.
 */
package com.cyletec.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Log2 {
    /**
     * A ConcurrentHashMap lets sinks be added while a message is being broadcast. Adding the same
     * sink again replaces its level.
     */
    private static final Map<Logger, Integer> sinkLevels = new ConcurrentHashMap<>();
    // Forwards each message to every sink whose minimum level it reaches
    private static final Logger broadcaster = (level, tag, message) -> Log2.sinkLevels.entrySet().parallelStream().forEach(e -> {
        if (level < e.getValue().intValue()) {
            return;
        }
        e.getKey().print(level, tag, message);
    });

    private Log2() {
    }

    public static void debug(String tag, String message, Object... args) {
        broadcaster.debug(tag, message, args);
    }

    public static void warn(String tag, String message, Object... args) {
        broadcaster.warn(tag, message, args);
    }

    public static void verbose(String tag, String message, Object... args) {
        broadcaster.verbose(tag, message, args);
    }

    public static void info(String tag, String message, Object... args) {
        broadcaster.info(tag, message, args);
    }

    public static void error(String tag, String message, Object... args) {
        broadcaster.error(tag, message, args);
    }

    public static void wtf(String tag, String message, Throwable tr) {
        broadcaster.log(7, tag, message, tr);
    }

    public static void log(int level, String tag, String message) {
        broadcaster.print(level, tag, message);
    }

    public static void errorWithCause(String tag, String message, Throwable tr) {
        broadcaster.errorWithCause(tag, message, tr);
    }

    public static void debugWithCause(String tag, String message, Throwable tr) {
        broadcaster.debugWithCause(tag, message, tr);
    }

    public static void addSink(Logger sink) {
        // The default minimum is 3, so messages with a lower level skip this sink.
        addSinkAtLevel(sink, 3);
    }

    public static void addSinkAtLevel(Logger sink, int level) {
        sinkLevels.put(sink, level);
    }
}
