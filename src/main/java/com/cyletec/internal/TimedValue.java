/*
 * Immutable pair of an ActivityType value and a long timestamp, both fixed by the constructor.
 */
package com.cyletec.internal;

import androidx.annotation.NonNull;

import net.jcip.annotations.Immutable;

@Immutable
public class TimedValue {
    public TimedValue(long timestamp, @NonNull ActivityType value) {
        this.timestamp = timestamp;
        this.value = value;
    }

    @NonNull
    public final ActivityType getValue() {
        return value;
    }

    public final long getTimestamp() {
        return timestamp;
    }

    private final long timestamp;
    private final ActivityType value;
}
