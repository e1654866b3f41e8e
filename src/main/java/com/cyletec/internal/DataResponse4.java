/*
 * Jackson-read wrapper around a journey search response held under the "data" key. The creator
 * marks that key required, so a payload without it fails to deserialize, while unknown keys are
 * ignored.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class DataResponse4 extends BaseRecord {
    @JsonProperty("data")
    private final JourneySearchResponse data;

    @JsonCreator
    public DataResponse4(@JsonProperty(value = "data", required = true) JourneySearchResponse data) {
        this.data = data;
    }

    public final JourneySearchResponse getData() {
        return data;
    }
}
