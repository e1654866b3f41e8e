/*
 * Models a response whose "data" property carries profile highlights, ignoring unknown properties.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.profile.ProfileHighlights;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

@Deprecated(forRemoval = true)
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProfileHighlightsResponse extends BaseRecord {
    /**
     * The null initializer only satisfies final; by default, Jackson writes the deserialized value
     * into the field by reflection.
     */
    @JsonProperty("data")
    private final ProfileHighlights highlights = null;

    private ProfileHighlightsResponse() {
        this(0);
    }

    public ProfileHighlightsResponse(int i) {
    }

    public final ProfileHighlights getHighlights() {
        return highlights;
    }
}
