/*
 * Maps a JSON response whose data object holds a timelineEntries array into an immutable list of
 * timeline items. Jackson builds the nested data holder through its private creator, and
 * getTimelineEntries exposes that list. It yields an empty list when either the data object or the
 * array is null.
 */
package com.cyletec.data.api.model.timeline;

import com.cyletec.internal.BaseRecord;
import com.cyletec.internal.TimelineItem2;
import com.cyletec.model.domain.timeline.TimelineActivity;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Collections;
import java.util.List;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class TimelineResponse extends BaseRecord {

    private final TimelineResponseData data;

    @JsonIgnoreProperties(ignoreUnknown = true)
    @Immutable
    private static class TimelineResponseData {

        @JsonProperty("timelineEntries")
        private final List<TimelineItem2<? extends TimelineActivity>> timelineEntries;

        @JsonCreator
        private TimelineResponseData(@JsonProperty("timelineEntries") List<TimelineItem2<? extends TimelineActivity>> timelineEntries) {
            // A missing or null array becomes an empty list. Otherwise List.copyOf makes an
            // unmodifiable copy, which throws if the array holds a null element.
            this.timelineEntries = timelineEntries == null
                    ? Collections.emptyList()
                    : List.copyOf(timelineEntries);
        }
    }

    @JsonCreator
    private TimelineResponse(@JsonProperty(value = "data", required = true) TimelineResponseData data) {
        this.data = data;
    }

    public final List<TimelineItem2<? extends TimelineActivity>> getTimelineEntries() {
        return data == null ? Collections.emptyList() : data.timelineEntries;
    }
}
