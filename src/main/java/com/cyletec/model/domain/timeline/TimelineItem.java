package com.cyletec.model.domain.timeline;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.data.json.InstantDeserializer;
import com.cyletec.data.json.InstantSerializer;
import com.cyletec.internal.ParcelUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * An item of the timeline.
 * <p>
 * Each {@link TimelineItem} stores information about {@link TimelineActivity activity} of the user and
 * the time it took place.
 * <p>
 * It might be a {@link Waypoint}, where a user
 * spent some time doing some activity or, it might be a {@link com.cyletec.model.domain.journey.VibeLeg leg} - user
 * moved with some transport method in the course of the journey.
 *
 * @param <T> The type of {@link TimelineActivity} hold by this item
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class TimelineItem<T extends TimelineActivity> implements Parcelable {

    /**
     * Universal identifier of the item.
     */
    @JsonProperty("id")
    private final String id;
    /**
     * The activity that user spent time on while this item was recorded.
     */
    @JsonProperty("activity")
    private final T activity;
    /**
     * The instant when this activity started.
     */
    @JsonProperty("startTime")
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonSerialize(using = InstantSerializer.class)
    private final Instant startTime;
    /**
     * The time zone of the {@link #startTime start time} of this activity.
     * It can be {@code null}.
     */
    @JsonProperty("startTimezone")
    private final ZoneId startTimeZoneId;
    /**
     * The instant when the this activity ended.
     */
    @JsonProperty("endTime")
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonSerialize(using = InstantSerializer.class)
    private final Instant endTime;
    /**
     * The time zone of the {@link #endTime end time} of this activity.
     * It can be {@code null}.
     */
    @JsonProperty("endTimezone")
    private final ZoneId endTimeZoneId;
    /**
     * Feedback on this entry provided by the user
     */
    @JsonProperty("feedback")
    private final TimelineItemFeedback feedback;

    /**
     * Parcel entry point. The generic type argument is lost, so readers get a wildcard type.
     */
    public static final Creator<TimelineItem<? extends TimelineActivity>> CREATOR = new Creator<>() {
        @Override
        public TimelineItem<? extends TimelineActivity> createFromParcel(final Parcel parcel) {
            return new TimelineItem<>(parcel);
        }

        @Override
        public TimelineItem<?>[] newArray(final int size) {
            return new TimelineItem[size];
        }
    };

    /**
     * Required by {@link Creator#createFromParcel}
     *
     * @param parcel source parcel
     */
    @SuppressWarnings("unchecked")
    private TimelineItem(final Parcel parcel) {
        // The layout differs from TimelineEntry: the activity comes right after the id. The read
        // order must mirror writeToParcel field by field.
        id = Objects.requireNonNull(parcel.readString());
        // The activity is resolved by its runtime class under TimelineActivity. The cast to T is
        // unchecked.
        activity = (T) Objects.requireNonNull(ParcelUtils.readParcelableByClass(parcel, TimelineActivity.class));
        startTime = ParcelUtils.readInstantNonNull(parcel);
        final var startTimeZoneIdStr = parcel.readString();
        // A null string means no zone and comes back as null. There is no system default fallback
        // anywhere in this class.
        startTimeZoneId = startTimeZoneIdStr == null ? null : ZoneId.of(startTimeZoneIdStr);
        endTime = ParcelUtils.readInstantNonNull(parcel);
        final var endTimeZoneIdStr = parcel.readString();
        endTimeZoneId = endTimeZoneIdStr == null ? null : ZoneId.of(endTimeZoneIdStr);
        // Paired with ParcelUtils.writeParcelable because feedback is optional and may be null.
        feedback = ParcelUtils.readParcelable(parcel, TimelineItemFeedback.CREATOR);
    }

    /**
     * Required by {@link Parcelable}
     *
     * @param dest  destination container
     * @param flags additional flags
     */
    @Override
    public void writeToParcel(final Parcel dest,
                              final int flags) {
        // The id, activity, startTime and endTime must be non-null here. The reader rejects a null
        // id or activity and uses the NonNull instant readers for the times.
        dest.writeString(id);
        dest.writeParcelable(activity, flags);
        ParcelUtils.writeInstantNonNull(dest, startTime);
        // A zone is written as its ID string and rebuilt with ZoneId.of on read.
        dest.writeString(startTimeZoneId == null ? null : startTimeZoneId.getId());
        ParcelUtils.writeInstantNonNull(dest, endTime);
        dest.writeString(endTimeZoneId == null ? null : endTimeZoneId.getId());
        ParcelUtils.writeParcelable(dest, flags, feedback);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Jackson constructor.
     *
     * @param id              Universal identifier of the item
     * @param activity        User activity recorded between {@code start} and {@code end} times
     * @param startTime       User activity start time
     * @param startTimeZoneId User activity start time zone
     * @param endTime         User activity end time
     * @param endTimeZoneId   User activity end time zone
     * @param feedback        Feedback for the timeline item
     */
    @JsonCreator
    private TimelineItem(@JsonProperty(value = "id", required = true) final String id,
                         @JsonProperty(value = "activity", required = true) final T activity,
                         @JsonProperty(value = "startTime", required = true) final Instant startTime,
                         @JsonProperty("startTimezone") final ZoneId startTimeZoneId,
                         @JsonProperty(value = "endTime", required = true) final Instant endTime,
                         @JsonProperty("endTimezone") final ZoneId endTimeZoneId,
                         @JsonProperty("feedback") final TimelineItemFeedback feedback) {
        // Only Jackson's required flags and the Builder guard the mandatory fields. This
        // constructor itself accepts nulls.
        this.id = id;
        this.startTime = startTime;
        this.startTimeZoneId = startTimeZoneId;
        this.endTime = endTime;
        this.endTimeZoneId = endTimeZoneId;
        this.activity = activity;
        this.feedback = feedback;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final TimelineItem<?> that = (TimelineItem<?>) o;
        // Unlike TimelineEntry, the zones are compared as stored, so a null zone only equals
        // another null zone.
        return id.equals(that.id) && activity.equals(that.activity) &&
                startTime.equals(that.startTime) &&
                Objects.equals(startTimeZoneId, that.startTimeZoneId) &&
                endTime.equals(that.endTime) &&
                Objects.equals(endTimeZoneId, that.endTimeZoneId) &&
                Objects.equals(feedback, that.feedback);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal items always hash alike.
        return Objects.hash(id, startTime, startTimeZoneId, endTime, endTimeZoneId, activity, feedback);
    }

    /**
     * The instant when this activity started.
     *
     * @return the start time
     */
    public Instant getStart() {
        return startTime;
    }

    /**
     * The instant when the user activity ended.
     *
     * @return the end time
     */
    public Instant getEnd() {
        return endTime;
    }

    /**
     * @return Universal identifier of the entry.
     */
    public String getId() {
        return id;
    }

    /**
     * The user activity that started at the same moment as this entry.
     *
     * @return the user activity
     */
    public T getActivity() {
        return activity;
    }

    /**
     * @return Feedback on this entry provided by the user
     */
    public TimelineItemFeedback getFeedback() {
        return feedback;
    }

    /**
     * The timezone in which the start time was captured.
     *
     * @return the start time zone
     */
    public ZoneId getStartTimeZoneId() {
        // May return null when no start zone was captured. Callers must supply their own fallback.
        return startTimeZoneId;
    }

    /**
     * The timezone in which the end time was captured.
     *
     * @return the end time zone
     */
    public ZoneId getEndTimeZoneId() {
        // May return null when no end zone was captured.
        return endTimeZoneId;
    }

    /**
     * Builder for {@link TimelineItem}.
     *
     * @param <T> User activity type
     */
    public static class Builder<T extends TimelineActivity> {

        private final T activity;
        /**
         * The id defaults to an empty string, so an item built without withId still survives
         * equals and parceling. Passing null to withId breaks both.
         */
        private String id = "";
        private Instant start;
        private Instant end;
        private ZoneId startTimezone;
        private ZoneId endTimezone;
        private TimelineItemFeedback feedback;

        /**
         * Creates a builder with an activity object.
         *
         * @param activity The User activity
         */
        public Builder(final T activity) {
            this.activity = activity;
        }

        /**
         * Sets ID for the activity.
         *
         * @param id The id for the activity
         * @return This builder, for call chaining.
         */
        public Builder<T> withId(final String id) {
            this.id = id;
            return this;
        }

        /**
         * Sets a start time.
         *
         * @param start The start time
         * @return This builder, for call chaining.
         */
        public Builder<T> startAt(final Instant start) {
            // This overload clears any zone set earlier, so calling startAt(instant) after
            // startAt(instant, zone) leaves no start zone.
            return startAt(start, null);
        }

        /**
         * Sets a start time.
         *
         * @param start         The start time
         * @param startTimezone The start time zone if it is known. It might be {@code null}
         * @return This builder, for call chaining.
         */
        public Builder<T> startAt(final Instant start,
                                  final ZoneId startTimezone) {
            this.start = start;
            this.startTimezone = startTimezone;
            return this;
        }

        /**
         * Sets a start time.
         *
         * @param start The start time in ms UTC (value of {@link System#currentTimeMillis})
         * @return This builder, for call chaining.
         */
        public Builder<T> startAt(final long start) {
            // Epoch milliseconds, for example 1000 becomes 1970-01-01T00:00:01Z. The start zone is
            // cleared as well.
            return startAt(Instant.ofEpochMilli(start));
        }


        /**
         * Sets an end time.
         *
         * @param end The end time
         * @return This builder, for call chaining.
         */
        public Builder<T> endAt(final Instant end) {
            // This overload clears any end zone set earlier.
            return endAt(end, null);
        }

        /**
         * Sets an end time.
         *
         * @param end         The end time
         * @param endTimezone The end time zone if it is known. It might be {@code null}
         * @return This builder, for call chaining.
         */
        public Builder<T> endAt(final Instant end,
                                final ZoneId endTimezone) {
            this.end = end;
            this.endTimezone = endTimezone;
            return this;
        }

        /**
         * Sets an end time.
         *
         * @param end The end time in ms UTC (value of {@link System#currentTimeMillis})
         * @return This builder, for call chaining.
         */
        public Builder<T> endAt(final long end) {
            // Epoch milliseconds converted as in startAt(long). The end zone is cleared as well.
            return endAt(Instant.ofEpochMilli(end));
        }

        /**
         * Sets a feedback instance which describes whether the {@link TimelineItem} is correct or not
         * as well as free text description.
         *
         * @param feedback The {@link TimelineItemFeedback}
         * @return This builder, for call chaining.
         */
        public Builder<T> withFeedback(final TimelineItemFeedback feedback) {
            this.feedback = feedback;
            return this;
        }

        /**
         * Creates a {@link TimelineItem} object with configuration from this builder.
         *
         * @return A timeline item
         */
        public TimelineItem<T> build() {
            // Only presence is checked. End may precede start, and a null activity is not rejected
            // here.
            if (start == null || end == null) {
                throw new IllegalArgumentException("Both start and end time must be provided");
            }
            // Zones and feedback may still be null at this point. The id is whatever withId set
            // last.
            return new TimelineItem<>(id, activity, start, startTimezone, end, endTimezone, feedback);
        }
    }
}
