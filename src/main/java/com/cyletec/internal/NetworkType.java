package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonEnumDefaultValue;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A network state.
 */
public enum NetworkType {
    /**
     * Offline.
     */
    @JsonEnumDefaultValue
    @JsonProperty("NONE")
    NONE,
    /**
     * WiFi.
     */
    @JsonProperty("WIFI")
    WIFI,
    /**
     * Mobile connection.
     */
    @JsonProperty("MOBILE_DATA")
    MOBILE_DATA
}
