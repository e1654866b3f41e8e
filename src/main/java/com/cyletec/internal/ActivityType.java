/*
 * Activity categories that Jackson reads and writes under the same names as the constants; an
 * unrecognised name maps to UNKNOWN when the mapper enables its unknown-enum default.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum ActivityType {
    @JsonProperty("IN_VEHICLE")
    IN_VEHICLE,
    @JsonProperty("ON_BICYCLE")
    ON_BICYCLE,
    @JsonProperty("ON_FOOT")
    ON_FOOT,
    @JsonProperty("RUNNING")
    RUNNING,
    @JsonProperty("STILL")
    STILL,
    @JsonProperty("TILTING")
    TILTING,
    @JsonProperty("WALKING")
    WALKING,
    @JsonEnumDefaultValue
    @JsonProperty("UNKNOWN")
    UNKNOWN
}
