package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Journey phase, maps the JSON string values to enum constants.
 */
public enum JourneyPhase {

    /**
     * Default/Unknown phase value.
     */
    @JsonEnumDefaultValue
    @JsonProperty("UNKNOWN")
    UNKNOWN,

    /**
     * Upcoming journey.
     */
    @JsonProperty("UPCOMING_JOURNEY")
    UPCOMING_JOURNEY,

    /**
     * On journey.
     */
    @JsonProperty("ON_JOURNEY")
    ON_JOURNEY,

    /**
     * Returning home.
     */
    @JsonProperty("RETURN_HOME")
    RETURN_HOME,

    /**
     * Refresh search.
     */
    @JsonProperty("REFRESH_SEARCH")
    REFRESH_SEARCH,
}
