package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Whether a place was arrived at or departed from.
 */
public enum ArrivalEventType {
    /**
     * Arrived.
     */
    @JsonProperty("ARRIVED")
    ARRIVED,
    /**
     * Departed.
     */
    @JsonProperty("DEPARTED")
    DEPARTED
}
