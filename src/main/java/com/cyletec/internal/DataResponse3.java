package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

/**
 * Envelope of a reply carrying the session's jwt and vid in "data".
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataResponse3 extends BaseRecord {

    @JsonProperty("data")
    private final JwtSession data;

    /**
     * Used by Jackson. data stays null when the JSON has no "data" field.
     */
    private DataResponse3() {
        this.data = null;
    }

    public final JwtSession getJwt() {
        return data;
    }
}
