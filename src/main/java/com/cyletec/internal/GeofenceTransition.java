/*
 * Lists the geofence transition kinds, each read and written by Jackson as the same upper-case
 * JSON string.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonProperty;

public enum GeofenceTransition {
    @JsonProperty("ENTRY")
    ENTRY,
    @JsonProperty("EXIT")
    EXIT,
    @JsonProperty("DWELL")
    DWELL
}
