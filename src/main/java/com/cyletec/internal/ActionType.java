/*
 * Action kinds read from JSON; any unrecognised value maps to UNKNOWN through Jackson's enum
 * default.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonProperty;

public enum ActionType {
    @JsonEnumDefaultValue
    @JsonProperty("UNKNOWN")
    UNKNOWN,
    @JsonProperty("INFO")
    INFO,
    @JsonProperty("OFFER")
    OFFER;
}
