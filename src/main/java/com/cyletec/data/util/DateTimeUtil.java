/*
 * Static helpers that convert between ISO-8601 text and epoch milliseconds, and that keep a single
 * ContentObserver registered on the system 12/24-hour time setting.
 */
package com.cyletec.data.util;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;

public final class DateTimeUtil {

    /**
     * Holds at most one observer; each observeTimeFormat call replaces it.
     */
    private static ContentObserver timeFormatObserver;

    private DateTimeUtil() {
    }

    /**
     * ZonedDateTime.parse requires an offset or zone in the text. A parse failure is rethrown as
     * IllegalArgumentException, so callers see an unchecked argument error instead of
     * DateTimeParseException.
     */
    public static long parseEpochMillis(String timestamp) {
        try {
            return Instant.from(ZonedDateTime.parse(timestamp)).toEpochMilli();
        } catch (DateTimeParseException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Always rendered at the UTC offset, which prints as a trailing Z.
     */
    public static String toIsoString(long epochMillis) {
        return Instant.ofEpochMilli(epochMillis).atOffset(ZoneOffset.UTC).toString();
    }

    /**
     * Unregisters the previous observer before creating a new one, so repeated calls never stack
     * observers. A handler on the main looper delivers onChange on the main thread. The false flag
     * limits notifications to the exact setting URI, excluding descendants.
     */
    public static void observeTimeFormat(Context context) {
        var resolver = context.getContentResolver();
        var setting = Settings.System.getUriFor(Settings.System.TIME_12_24);
        "12".equals(Settings.System.getString(resolver, Settings.System.TIME_12_24));
        if (timeFormatObserver != null) {
            resolver.unregisterContentObserver(timeFormatObserver);
        }
        timeFormatObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                "12".equals(Settings.System.getString(resolver, Settings.System.TIME_12_24));
            }
        };
        resolver.registerContentObserver(setting, false, timeFormatObserver);
    }
}
