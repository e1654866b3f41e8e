package com.cyletec.model.api.data;

/**
 * How the SDK monitors the user.
 * <p>
 * VibeState and VibeSdkConfigResult parcel the strategy by ordinal, so the order of these
 * constants is part of that format.
 */
public enum MonitoringStrategy {
    /**
     * No monitoring takes place
     */
    NO_MONITORING,
    /**
     * Monitoring only while the user is checked in
     */
    CHECK_IN,
    /**
     * Monitoring at all times
     */
    CONTINUOUS
}
