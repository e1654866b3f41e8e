package com.cyletec.internal;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * Utilities for formatting and parsing LocalDates according to ISO_LOCAL_DATE.
 */
public final class IsoDateUtil {
    /**
     * DateTimeFormatter is immutable, so one shared instance serves all threads; month and day
     * need two digits each.
     */
    private static final DateTimeFormatter ISO_DATE_FORMAT =
            DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private IsoDateUtil() {
    }

    /**
     * Parses the given date in "ISO_DATE" format.
     *
     * @return a LocalDate object or null if the date string is null as well
     */
    public static LocalDate parseDate(final String dateString) {
        if (dateString == null) {
            return null;
        }
        // Only null gives null; an empty or mismatched string throws DateTimeParseException.
        return LocalDate.parse(dateString, ISO_DATE_FORMAT);
    }

    /**
     * Formats the given LocalDate into a String in ISO_DATE format.
     *
     * @return the given LocalDate formatted as String or null if the input is null
     */
    public static String formatDate(final LocalDate localDate) {
        if (localDate == null) {
            return null;
        }
        return ISO_DATE_FORMAT.format(localDate);
    }
}
