package com.cyletec.model.domain.context;

/**
 * How a point in time relates to the scheduled time of a leg.
 */
public enum TimeState {
    EARLY,
    ON_TIME,
    LATE,
    EXCLUDE_BECAUSE_TOO_FAR_FROM_CURRENT_DATE
}
