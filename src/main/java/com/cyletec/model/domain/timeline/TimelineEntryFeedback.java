package com.cyletec.model.domain.timeline;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Feedback on the {@link TimelineEntry} provided by the user.
 */
@Immutable
@Deprecated(forRemoval = true)
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class TimelineEntryFeedback implements Parcelable {

    /**
     * Identifier of the user feedback.
     */
    @JsonProperty("id")
    @SerializedName("id")
    private final String id;
    /**
     * Feedback that the timeline entry is correct.
     */
    @JsonProperty("correct")
    @SerializedName("correct")
    private final boolean correct;
    /**
     * The textual feedback of the user.
     */
    @JsonProperty("description")
    @SerializedName("description")
    private final String description;
    /**
     * The timestamp in milliseconds since January 1, 1970 UTC of this feedback.
     */
    @JsonProperty("createdTimestamp")
    @SerializedName("createdTimestamp")
    private final long createdTimestamp;

    /**
     * Parcel entry point used by TimelineEntry through ParcelUtils.readParcelable.
     */
    public static final Creator<TimelineEntryFeedback> CREATOR = new Creator<>() {
        @Override
        public TimelineEntryFeedback createFromParcel(final Parcel parcel) {
            return new TimelineEntryFeedback(parcel);
        }

        @Override
        public TimelineEntryFeedback[] newArray(final int size) {
            return new TimelineEntryFeedback[size];
        }
    };

    /**
     * Default constructor used for deserialization.
     */
    private TimelineEntryFeedback() {
        // The empty id keeps id non-null, so equals and the parcel round trip work on a feedback
        // read with no id. The timestamp defaults to 0, the epoch.
        this("", false, null,
                0);
    }

    /**
     * Required by {@link Creator#createFromParcel}
     *
     * @param parcel source parcel
     */
    private TimelineEntryFeedback(final Parcel parcel) {
        // The read order must mirror writeToParcel: id, correct as a byte, description, timestamp.
        // A null id in the parcel fails here.
        id = Objects.requireNonNull(parcel.readString());
        // Any non-zero byte counts as true, though writeToParcel only ever writes 0 or 1.
        correct = parcel.readByte() != 0;
        description = parcel.readString();
        createdTimestamp = parcel.readLong();
    }

    /**
     * Required by {@link Parcelable}
     *
     * @param dest  destination container
     * @param flags additional flags
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeByte((byte) (correct ? 1 : 0));
        dest.writeString(description);
        dest.writeLong(createdTimestamp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creates an instance of {@link TimelineEntryFeedback}.
     *
     * @param id               Universal identifier of the entry
     * @param correct          Feedback that the timeline entry is correct
     * @param description      The textual feedback of the user
     * @param createdTimestamp The timestamp of this feedback
     */
    public TimelineEntryFeedback(final String id,
                                 final boolean correct,
                                 final String description,
                                 final long createdTimestamp) {
        // No checks. A null id makes equals throw and cannot be read back from a parcel, so
        // callers must pass a non-null id.
        this.id = id;
        this.correct = correct;
        this.description = description;
        this.createdTimestamp = createdTimestamp;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final TimelineEntryFeedback feedback = (TimelineEntryFeedback) o;
        // The description may be null, so only it is compared with Objects.equals. The id is
        // dereferenced directly.
        return correct == feedback.correct && createdTimestamp == feedback.createdTimestamp && id.equals(feedback.id) &&
                Objects.equals(description, feedback.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, correct, description, createdTimestamp);
    }

    /**
     * @return Identifier of the user feedback.
     */
    public String getId() {
        return id;
    }

    /**
     * @return Feedback that the timeline entry is correct.
     */
    public boolean isCorrect() {
        return correct;
    }

    /**
     * @return The textual feedback of the user
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return The timestamp in milliseconds since January 1, 1970 UTC when this feedback was
     * created.
     */
    public long getCreatedTimestamp() {
        return createdTimestamp;
    }
}
