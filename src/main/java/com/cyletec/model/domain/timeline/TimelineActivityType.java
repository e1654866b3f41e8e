package com.cyletec.model.domain.timeline;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

public enum TimelineActivityType {

    /**
     * This type is used for any activity type from the backend that is not implemented in the SDK yet.
     */
    @JsonProperty("UNKNOWN")
    @SerializedName("UNKNOWN")
    @JsonEnumDefaultValue
    UNKNOWN,

    /**
     * Captures a leg of a journey.
     */
    @JsonProperty("JOURNEY_LEG")
    @SerializedName("JOURNEY_LEG")
    JOURNEY_LEG,

    /**
     * Captures a waypoint where the user spent time, e.g. a point of interest.
     */
    @JsonProperty("WAYPOINT")
    @SerializedName("WAYPOINT")
    WAYPOINT
}
