package com.cyletec.model.domain.journey;

/**
 * The kind of a {@link Scheduling}. Its name is the "type" of a scheduling in JSON.
 * <p>
 * Parcels store the constants by ordinal, so their order must stay fixed.
 */
public enum SchedulingType {
    TIMESTAMP,
    TIME_WINDOW,
    LOCAL_TIME
}
