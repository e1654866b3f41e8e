/*
 * Immutable record that holds one string taken from the required JSON "data" property; Jackson
 * builds it through the annotated constructor and skips unknown properties.
 */
package com.cyletec.internal;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@Immutable
public class DataPayload extends BaseRecord {

    private final String data;

    @JsonCreator
    @JsonIgnoreProperties(ignoreUnknown = true)
    public DataPayload(
            @JsonProperty(value = "data", required = true) String data) {
        this.data = data;
    }

    public final String getData() {
        return data;
    }

}
