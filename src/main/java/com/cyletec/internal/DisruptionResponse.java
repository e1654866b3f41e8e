package com.cyletec.internal;

import com.cyletec.data.api.model.disruptions.MuteSetting;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

/**
 * The {@link DisruptionResponse} represents the server response to a disruption request.
 */
@Immutable
public class DisruptionResponse extends BaseRecord {
    private final MuteSetting data;

    /**
     * "data" must be present in the JSON or deserialization fails. An explicit null is accepted
     * and stored.
     */
    @JsonCreator
    @JsonIgnoreProperties(ignoreUnknown = true)
    public DisruptionResponse(
            @JsonProperty(
                    required = true,
                    value = "data"
            )
            final MuteSetting data) {
        this.data = data;
    }

    /**
     * Returns the mute setting.
     *
     * @return the mute setting
     */
    public final MuteSetting getData() {
        return this.data;
    }
}
