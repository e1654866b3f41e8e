package com.cyletec.model.domain.timeline;

import android.os.Parcelable;

import com.cyletec.data.api.model.timeline.item.UnknownTimelineActivity;
import com.cyletec.model.domain.journey.VibeLeg;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Describes the user activity in a certain {@link TimelineItem timeline entry}. Activity can be
 * of different types, see {@link TimelineActivityType} for all activity types supported by the
 * SDK.
 *
 * @see TimelineItem
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.DEDUCTION, include = JsonTypeInfo.As.EXTERNAL_PROPERTY,
        property = "userActivityType", defaultImpl = UnknownTimelineActivity.class)
@JsonSubTypes({
        // Anything that matches none of the listed subtypes is read as UnknownTimelineActivity
        // through defaultImpl, so an activity shape the SDK does not know yields an unknown
        // activity instead of a failed read.
        @JsonSubTypes.Type(name = "JOURNEY_LEG", value = VibeLeg.class),
        @JsonSubTypes.Type(name = "WAYPOINT", value = Waypoint.class),
        @JsonSubTypes.Type(name = "UNKNOWN", value = UnknownTimelineActivity.class),
})
public interface TimelineActivity extends Parcelable {

    /**
     * @return The type of this activity.
     */
    TimelineActivityType getTimelineActivityType();
}
