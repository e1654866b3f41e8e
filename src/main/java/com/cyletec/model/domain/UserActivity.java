/*
 * Jackson base type for timeline activities, which chooses the concrete class by deduction from
 * the properties present in the JSON. Input that matches none of the listed subtypes falls back to
 * UnknownTimelineActivity. getType bridges the newer timeline activity type to the older
 * UserActivityType enum.
 */
package com.cyletec.model.domain;

import android.os.Parcelable;

import com.cyletec.data.api.model.timeline.item.UnknownTimelineActivity;
import com.cyletec.internal.EnumJson;
import com.cyletec.model.domain.journey.VibeLeg;
import com.cyletec.model.domain.timeline.TimelineActivity;
import com.cyletec.model.domain.timeline.UserActivityType;
import com.cyletec.model.domain.timeline.Waypoint;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * Base type for any user activity.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.DEDUCTION, include = JsonTypeInfo.As.EXTERNAL_PROPERTY, defaultImpl = UnknownTimelineActivity.class, property = "userActivityType")
@JsonSubTypes({
        @JsonSubTypes.Type(value = VibeLeg.class, name = "JOURNEY_LEG"),
        @JsonSubTypes.Type(value = Waypoint.class, name = "WAYPOINT"),
        @JsonSubTypes.Type(value = UnknownTimelineActivity.class, name = "UNKNOWN")
})
@Deprecated(forRemoval = true)
public interface UserActivity extends TimelineActivity, Parcelable {

    @Deprecated(forRemoval = true)
    default UserActivityType getType() {
        // The conversion goes through the serialized string form: the timeline type becomes its
        // JSON name, and that same name is looked up in UserActivityType.
        return EnumJson.enumFromString(UserActivityType.class, EnumJson.enumToString(getTimelineActivityType()));
    }
}
