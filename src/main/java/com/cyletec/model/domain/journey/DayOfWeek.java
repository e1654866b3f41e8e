package com.cyletec.model.domain.journey;

/**
 * A day of the week, numbered like {@link java.time.DayOfWeek}: MONDAY is 1 and SUNDAY is 7.
 *
 * @deprecated use {@link java.time.DayOfWeek}
 */
@Deprecated(forRemoval = true)
public enum DayOfWeek {
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY;

    /**
     * @param dayOfWeek the day number, from 1 (MONDAY) to 7 (SUNDAY)
     * @return the day of that number
     */
    public static DayOfWeek of(final int dayOfWeek) {
        return values()[dayOfWeek - 1];
    }

    /**
     * @return the day number, from 1 (MONDAY) to 7 (SUNDAY)
     */
    public int getValue() {
        return ordinal() + 1;
    }
}
