/*
 * Immutable Jackson envelope for a JSON object whose required "data" field holds a JourneyIntent;
 * unknown fields are skipped, and a missing "data" field fails deserialization.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class DataResponse extends BaseRecord {

    @JsonCreator
    public DataResponse(@JsonProperty(value = "data", required = true) JourneyIntent data) {
        this.data = data;
    }

    @JsonProperty("data")
    private final JourneyIntent data;

    public final JourneyIntent getData() {
        return data;
    }

}
