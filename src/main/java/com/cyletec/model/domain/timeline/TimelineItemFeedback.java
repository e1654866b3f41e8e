package com.cyletec.model.domain.timeline;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.data.json.InstantDeserializer;
import com.cyletec.data.json.InstantSerializer;
import com.cyletec.internal.ParcelUtils;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Instant;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Feedback on the {@link TimelineItem} provided by the user.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class TimelineItemFeedback implements Parcelable {

    /**
     * Identifier of the user feedback.
     */
    @JsonProperty("id")
    private final String id;
    /**
     * Feedback that the timeline entry is correct.
     */
    @JsonProperty("correct")
    private final boolean correct;
    /**
     * The textual feedback of the user.
     */
    @JsonProperty("description")
    private final String description;
    /**
     * The instant when this feedback was created.
     */
    @JsonProperty("createdTimestamp")
    @JsonDeserialize(using = InstantDeserializer.class)
    @JsonSerialize(using = InstantSerializer.class)
    private final Instant createdAt;

    /**
     * Parcel entry point used by TimelineItem through ParcelUtils.readParcelable.
     */
    public static final Creator<TimelineItemFeedback> CREATOR = new Creator<>() {
        @Override
        public TimelineItemFeedback createFromParcel(final Parcel parcel) {
            return new TimelineItemFeedback(parcel);
        }

        @Override
        public TimelineItemFeedback[] newArray(final int size) {
            return new TimelineItemFeedback[size];
        }
    };

    /**
     * Default constructor used for deserialization.
     */
    private TimelineItemFeedback() {
        // The empty id and Instant.EPOCH keep the fields that equals dereferences non-null when
        // Jackson fills only some properties.
        this("", Instant.EPOCH, false, null);
    }

    /**
     * Required by {@link Creator#createFromParcel}
     *
     * @param parcel source parcel
     */
    private TimelineItemFeedback(final Parcel parcel) {
        // The layout differs from TimelineEntryFeedback: createdAt comes second and correct third.
        // The order must mirror writeToParcel.
        id = Objects.requireNonNull(parcel.readString());
        // createdAt must have been non-null when written, since both sides use the NonNull instant
        // helpers.
        createdAt = ParcelUtils.readInstantNonNull(parcel);
        // Any non-zero byte counts as true.
        correct = parcel.readByte() != 0;
        description = parcel.readString();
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
        dest.writeString(id);
        ParcelUtils.writeInstantNonNull(dest, createdAt);
        dest.writeByte((byte) (correct ? 1 : 0));
        dest.writeString(description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Creates an instance of {@link TimelineItemFeedback}.
     *
     * @param id          Universal identifier of the entry
     * @param correct     Feedback that the timeline entry is correct
     * @param description The textual feedback of the user
     * @param createdAt   The timestamp of this feedback
     */
    public TimelineItemFeedback(final String id,
                                final Instant createdAt,
                                final boolean correct,
                                final String description) {
        // No checks. The id and createdAt must be non-null, because equals and writeToParcel
        // dereference them.
        this.id = id;
        this.createdAt = createdAt;
        this.correct = correct;
        this.description = description;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final TimelineItemFeedback feedback = (TimelineItemFeedback) o;
        // The description may be null, so only it is compared with Objects.equals.
        return id.equals(feedback.id) && createdAt.equals(feedback.createdAt) &&
                correct == feedback.correct && Objects.equals(description, feedback.description);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, createdAt, correct, description);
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
     * @return The instant when this feedback was created.
     */
    public Instant getCreatedAt() {
        return createdAt;
    }
}
