/*
 * Stands in for a timeline activity whose kind is not recognized and reports its type as UNKNOWN.
 * It carries no state, so parceling writes nothing and reading back just creates a new instance.
 * ignoreUnknown lets Jackson map any JSON object onto it.
 */
package com.cyletec.data.api.model.timeline.item;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.model.domain.UserActivity;
import com.cyletec.model.domain.timeline.TimelineActivity;
import com.cyletec.model.domain.timeline.TimelineActivityType;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class UnknownTimelineActivity implements TimelineActivity, UserActivity, Parcelable {

    @Override
    public TimelineActivityType getTimelineActivityType() {
        return TimelineActivityType.UNKNOWN;
    }

    public static final Parcelable.Creator<UnknownTimelineActivity> CREATOR = new Parcelable.Creator<UnknownTimelineActivity>() {
        @Override
        public UnknownTimelineActivity createFromParcel(Parcel in) {
            // Nothing was written to the parcel, so nothing is read back.
            return new UnknownTimelineActivity();
        }

        @Override
        public UnknownTimelineActivity[] newArray(int size) {
            return new UnknownTimelineActivity[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Do nothing
    }
}
