package com.cyletec.model.domain.timeline;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.data.json.InstantDeserializer;
import com.cyletec.data.json.InstantSerializer;
import com.cyletec.internal.ParcelUtils;
import com.cyletec.internal.InstantAdapter;
import com.cyletec.internal.ZoneIdAdapter;
import com.cyletec.model.domain.UserActivity;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Objects;
import java.util.TimeZone;

import net.jcip.annotations.Immutable;

/**
 * Timeline entry is the base element for the Timeline which holds mostly timing information.
 * <p>
 * Each {@link TimelineEntry} stores information about the activity of the user and the time it
 * took place.
 *
 * @param <T> The type of {@link UserActivity} hold by this entry
 */
@Immutable
@Deprecated(forRemoval = true)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class TimelineEntry<T extends UserActivity> implements Parcelable {

    /**
     * Universal identifier of the entry.
     */
    @JsonProperty("id")
    @SerializedName("id")
    private final String id;
    /**
     * The user activity that started at the same moment as this entry.
     */
    @JsonProperty("userActivity")
    @SerializedName("userActivity")
    private final T userActivity;
    /**
     * Feedback on this entry provided by the user
     */
    @JsonProperty("feedback")
    @SerializedName("feedback")
    private final TimelineEntryFeedback feedback;
    /**
     * The timestamp in milliseconds UTC of the moment when this activity started.
     */
    @JsonProperty("startTime")
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonSerialize(using = InstantSerializer.class)
    @JsonAdapter(InstantAdapter.class)
    @SerializedName("startTime")
    private final Instant startTime;
    /**
     * The timezone where the start time values have been captured.
     * It can be {@code null}.
     */
    @JsonProperty("startTimezone")
    @JsonAdapter(ZoneIdAdapter.class)
    @SerializedName("startTimezone")
    private final ZoneId startTimeZoneId;
    /**
     * The timestamp in milliseconds UTC of the moment when the user activity ended.
     */
    @JsonProperty("endTime")
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonSerialize(using = InstantSerializer.class)
    @JsonAdapter(InstantAdapter.class)
    @SerializedName("endTime")
    private final Instant endTime;
    /**
     * The timezone where the end time values have been captured.
     * It can be {@code null}.
     */
    @JsonProperty("endTimezone")
    @JsonAdapter(ZoneIdAdapter.class)
    @SerializedName("endTimezone")
    private final ZoneId endTimeZoneId;

    /**
     * Parcel entry point. The generic type argument is not written to the parcel, so readers get a
     * wildcard type and must cast the activity themselves.
     */
    public static final Creator<TimelineEntry<? extends UserActivity>> CREATOR = new Creator<>() {
        @Override
        public TimelineEntry<? extends UserActivity> createFromParcel(final Parcel parcel) {
            return new TimelineEntry<>(parcel);
        }

        @Override
        public TimelineEntry<?>[] newArray(final int size) {
            return new TimelineEntry[size];
        }
    };

    /**
     * Required by {@link Creator#createFromParcel}
     *
     * @param parcel source parcel
     */
    @SuppressWarnings("unchecked")
    private TimelineEntry(final Parcel parcel) {
        // The read order must mirror writeToParcel exactly: id, start, start zone, end, end zone,
        // activity, feedback. Changing one side alone shifts every later field. A parcel written
        // with a null id fails here.
        id = Objects.requireNonNull(parcel.readString());
        startTime = ParcelUtils.readInstantNonNull(parcel);
        final var startTimeZoneIdStr = parcel.readString();
        // A null string stands for "no zone" and comes back as a null field, not as the system
        // default. The getters apply that fallback later.
        startTimeZoneId = startTimeZoneIdStr == null ? null : ZoneId.of(startTimeZoneIdStr);
        endTime = ParcelUtils.readInstantNonNull(parcel);
        final var endTimeZoneIdStr = parcel.readString();
        endTimeZoneId = endTimeZoneIdStr == null ? null : ZoneId.of(endTimeZoneIdStr);
        // The activity is resolved by its runtime class under UserActivity. The cast to T is
        // unchecked, so a mismatched T only fails where the caller uses the value.
        userActivity = (T) Objects.requireNonNull(
                ParcelUtils.readParcelableByClass(parcel, UserActivity.class));
        // Paired with ParcelUtils.writeParcelable, not dest.writeParcelable, because feedback is
        // optional and may be null.
        feedback = ParcelUtils.readParcelable(parcel, TimelineEntryFeedback.CREATOR);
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
        // The id must be non-null here, because the reader rejects a null id with requireNonNull.
        dest.writeString(id);
        ParcelUtils.writeInstantNonNull(dest, startTime);
        // A zone is written as its ID string, for example "Europe/Paris", and rebuilt with
        // ZoneId.of on read.
        dest.writeString(startTimeZoneId == null ? null : startTimeZoneId.getId());
        ParcelUtils.writeInstantNonNull(dest, endTime);
        dest.writeString(endTimeZoneId == null ? null : endTimeZoneId.getId());
        dest.writeParcelable(userActivity, flags);
        ParcelUtils.writeParcelable(dest, flags, feedback);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creates an instance of {@link TimelineEntry}.
     *
     * @param id           Universal identifier of the entry
     * @param startTime    The timestamp in milliseconds UTC of the moment when this activity started
     * @param endTime      The timestamp in milliseconds UTC of the moment when the user
     *                     activity ended
     * @param userActivity The user activity that started at the same moment as this entry
     * @param feedback     Feedback on this entry provided by the user
     */
    public TimelineEntry(final String id,
                         final long startTime,
                         final long endTime,
                         final T userActivity,
                         final TimelineEntryFeedback feedback) {
        // No zones are stored, so getStartTimeZoneId and getEndTimeZoneId report the system
        // default for this entry.
        this(id, Instant.ofEpochMilli(startTime), null,
                Instant.ofEpochMilli(endTime), null, userActivity, feedback);
    }

    /**
     * Creates an instance of {@link TimelineEntry}.
     *
     * @param id              Universal identifier of the entry
     * @param startTime       The timestamp in milliseconds UTC of the moment when this activity started
     * @param startTimeZoneId The timezone where the start time values have been captured
     * @param endTime         The timestamp in milliseconds UTC of the moment when the user
     *                        activity ended
     * @param endTimeZoneId   The timezone where the end time values have been captured
     * @param userActivity    The user activity that started at the same moment as this entry
     * @param feedback        Feedback on this entry provided by the user
     */
    public TimelineEntry(final String id,
                         final long startTime,
                         final ZoneId startTimeZoneId,
                         final long endTime,
                         final ZoneId endTimeZoneId,
                         final T userActivity,
                         final TimelineEntryFeedback feedback) {
        // Epoch milliseconds become an Instant, for example 1000 becomes 1970-01-01T00:00:01Z.
        this(id, Instant.ofEpochMilli(startTime), startTimeZoneId,
                Instant.ofEpochMilli(endTime), endTimeZoneId, userActivity, feedback);
    }

    /**
     * Creates an instance of {@link TimelineEntry}.
     *
     * @param id           Universal identifier of the entry
     * @param startTime    The timestamp in milliseconds UTC of the moment when this activity started
     * @param endTime      The timestamp in milliseconds UTC of the moment when the user
     *                     activity ended
     * @param userActivity The user activity that started at the same moment as this entry
     */
    @Deprecated
    public TimelineEntry(final String id,
                         final long startTime,
                         final TimeZone startTimeZone,
                         final long endTime,
                         final TimeZone endTimeZone,
                         final T userActivity,
                         final TimelineEntryFeedback feedback) {
        // A TimeZone is converted through its ID string. A null TimeZone stays null, so the entry
        // has no zone.
        this(id, startTime, startTimeZone == null ? null : ZoneId.of(startTimeZone.getID()), endTime,
                endTimeZone == null ? null : ZoneId.of(endTimeZone.getID()), userActivity, feedback);
    }

    /**
     * Jackson constructor.
     *
     * @param id              Universal identifier of the entry
     * @param startTime       User activity start time
     * @param startTimeZoneId User activity start time zone
     * @param endTime         User activity end time
     * @param endTimeZoneId   User activity end time zone
     * @param userActivity    Actual user activity recorded between {@code start} and {@code end}
     *                        times
     * @param feedback        Feedback for the timeline entry
     */
    @JsonCreator
    private TimelineEntry(@JsonProperty(value = "id", required = true) final String id,
                          @JsonProperty(value = "startTime", required = true) final Instant startTime,
                          @JsonProperty("startTimezone") final ZoneId startTimeZoneId,
                          @JsonProperty(value = "endTime", required = true) final Instant endTime,
                          @JsonProperty("endTimezone") final ZoneId endTimeZoneId,
                          @JsonProperty(value = "userActivity", required = true) final T userActivity,
                          @JsonProperty("feedback") final TimelineEntryFeedback feedback) {
        // Nothing is checked here. Jackson enforces the required properties, but id, startTime,
        // endTime and userActivity are dereferenced by equals, the getters and writeToParcel, so
        // they must be non-null.
        this.id = id;
        this.startTime = startTime;
        this.startTimeZoneId = startTimeZoneId;
        this.endTime = endTime;
        this.endTimeZoneId = endTimeZoneId;
        this.userActivity = userActivity;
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
        final TimelineEntry<?> that = (TimelineEntry<?>) o;
        // Zones are compared through their getters, so a missing zone matches a zone explicitly
        // set to the current system default.
        return id.equals(that.id) && startTime.equals(that.startTime) &&
                Objects.equals(getStartTimeZoneId(), that.getStartTimeZoneId()) &&
                endTime.equals(that.endTime) &&
                Objects.equals(getEndTimeZoneId(), that.getEndTimeZoneId()) && userActivity.equals(that.userActivity) &&
                Objects.equals(feedback, that.feedback);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, startTime, getStartTimeZoneId(), endTime, getEndTimeZoneId(), userActivity, feedback);
    }

    /**
     * The timestamp in milliseconds UTC of the moment when this activity started.
     *
     * @return the start timestamp
     */
    public long getStartTime() {
        // toEpochMilli drops anything below a millisecond and throws ArithmeticException for an
        // Instant outside the long millisecond range.
        return startTime.toEpochMilli();
    }

    /**
     * The timestamp in milliseconds UTC of the moment when the user activity ended.
     *
     * @return the end timestamp
     */
    public long getEndTime() {
        return endTime.toEpochMilli();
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
    public T getUserActivity() {
        return userActivity;
    }

    /**
     * @return Feedback on this entry provided by the user
     */
    public TimelineEntryFeedback getFeedback() {
        return feedback;
    }

    /**
     * The type of {@link UserActivity}.
     *
     * @return the user activity type
     */
    public UserActivityType getUserActivityType() {
        // Delegates to the activity, so userActivity must be non-null.
        return userActivity.getType();
    }

    /**
     * The timezone where the start time values have been captured.
     *
     * @return the start time zone, or {@code null} if it is missing
     */
    @Deprecated
    public TimeZone getStartTimeZone() {
        // Converts the stored ZoneId. Unlike getStartTimeZoneId, this keeps null when no zone was
        // captured.
        return startTimeZoneId == null ? null : TimeZone.getTimeZone(startTimeZoneId);
    }

    /**
     * The timezone where the end time values have been captured.
     *
     * @return the end time zone, or {@code null} if it is missing
     */
    @Deprecated
    public TimeZone getEndTimeZone() {
        return endTimeZoneId == null ? null : TimeZone.getTimeZone(endTimeZoneId);
    }

    /**
     * The timezone where the start time values have been captured.
     *
     * @return the start time zone, or the system default if it is missing
     */
    public ZoneId getStartTimeZoneId() {
        // A missing zone falls back to the device default at call time, so the result can change
        // between devices or after a settings change.
        return startTimeZoneId == null ? ZoneId.systemDefault() : startTimeZoneId;
    }

    /**
     * The timezone where the end time values have been captured.
     *
     * @return the end time zone, or the system default if it is missing
     */
    public ZoneId getEndTimeZoneId() {
        // Same fallback as getStartTimeZoneId: the device default is read on every call when no
        // zone was captured.
        return endTimeZoneId == null ? ZoneId.systemDefault() : endTimeZoneId;
    }
}
