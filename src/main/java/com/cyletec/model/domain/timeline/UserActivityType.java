package com.cyletec.model.domain.timeline;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

/**
 * A deprecated name for the {@link TimelineActivityType} enum.
 *
 * @deprecated use {@link TimelineActivityType}
 */
@Deprecated(forRemoval = true)
public enum UserActivityType {

    /**
     * Jackson falls back to UNKNOWN for unrecognized strings when reading unknown enum values as
     * the default is enabled.
     */
    @JsonEnumDefaultValue
    @JsonProperty("UNKNOWN")
    @SerializedName("UNKNOWN")
    UNKNOWN,
    @JsonProperty("JOURNEY_LEG")
    @SerializedName("JOURNEY_LEG")
    JOURNEY_LEG,
    @JsonProperty("WAYPOINT")
    @SerializedName("WAYPOINT")
    WAYPOINT;

}
