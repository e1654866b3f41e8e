package com.cyletec.internal;

import java.time.Instant;

/**
 * Room type conversion between an Instant and the epoch milliseconds stored in its column. Null
 * maps to null both ways, and sub-millisecond precision is dropped.
 */
public final class InstantMillisMapper {

    private InstantMillisMapper() {
        // static class
    }

    public static Long toEpochMillis(Instant instant) {
        return instant == null ? null : instant.toEpochMilli();
    }

    public static Instant fromEpochMillis(Long millis) {
        return millis == null ? null : Instant.ofEpochMilli(millis);
    }
}
