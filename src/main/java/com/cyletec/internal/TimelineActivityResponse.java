/*
 * Jackson model for a response whose required data property holds one timeline entry. Unknown
 * properties are ignored when reading, and the object is not changed after construction.
 */
package com.cyletec.internal;

import com.cyletec.model.domain.timeline.TimelineActivity;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import net.jcip.annotations.Immutable;

/**
 * The {@link TimelineActivityResponse} wraps a timeline activity entry.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class TimelineActivityResponse extends BaseRecord {
    private final TimelineItem2<? extends TimelineActivity> data;

    /**
     * Jackson builds instances through this creator. A missing data property makes deserialization
     * fail because it is marked required.
     */
    @JsonCreator
    public TimelineActivityResponse(
            @JsonProperty(
                    required = true,
                    value = "data"
            )
            final TimelineItem2<? extends TimelineActivity> data) {
        this.data = data;
    }

    /**
     * Returns the content entry.
     *
     * @return the content entry
     */
    public final TimelineItem2<? extends TimelineActivity> getData() {
        return data;
    }
}
