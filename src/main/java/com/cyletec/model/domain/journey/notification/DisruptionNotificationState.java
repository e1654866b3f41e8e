package com.cyletec.model.domain.journey.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.EpochMillisDeserializer;
import com.cyletec.internal.LocalDateTimeSerializer;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Disruption notification state, telling whether notifications are muted and until when.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class DisruptionNotificationState implements Parcelable {
    public static final Creator<DisruptionNotificationState> CREATOR =
            new Creator<DisruptionNotificationState>() {
                @Override
                public DisruptionNotificationState createFromParcel(Parcel parcel) {
                    return new DisruptionNotificationState(parcel);
                }

                @Override
                public DisruptionNotificationState[] newArray(int i) {
                    return new DisruptionNotificationState[i];
                }
            };
    /**
     * A state which is muted indefinitely.
     */
    public static final DisruptionNotificationState MUTED = new DisruptionNotificationState(true, null);
    /**
     * A state which is not muted.
     */
    public static final DisruptionNotificationState NOT_MUTED = new DisruptionNotificationState(false, null);
    @JsonProperty("muted")
    private final boolean muted;
    @JsonProperty("mutedUntil")
    @JsonDeserialize(using = EpochMillisDeserializer.class)
    @JsonSerialize(using = LocalDateTimeSerializer.class)
    private final LocalDateTime mutedUntil;

    /**
     * Not-muted defaults for reflective creation. JSON fields that are absent keep these values.
     */
    private DisruptionNotificationState() {
        this(false, null);
    }

    /**
     * Reads the layout that writeToParcel writes: a muted byte, then a presence byte, then the
     * epoch milliseconds only when the presence byte is non-zero.
     */
    private DisruptionNotificationState(Parcel parcel) {
        this.muted = parcel.readByte() != 0;
        // The millis are turned back into local time with the reader's default zone, so the value
        // round-trips only when writer and reader share a zone. Anything finer than a millisecond
        // is lost.
        this.mutedUntil = parcel.readByte() == 0
                ? null
                : LocalDateTime.ofInstant(Instant.ofEpochMilli(parcel.readLong()), ZoneId.systemDefault());
    }

    private DisruptionNotificationState(boolean muted, LocalDateTime mutedUntil) {
        this.muted = muted;
        this.mutedUntil = mutedUntil;
    }


    /**
     * Creates a state which is muted for a specific time.
     *
     * @param until the expiration time in epoch milliseconds
     */
    public DisruptionNotificationState(long until) {
        // The millis are read in the device's default zone: 0 becomes 1970-01-01T00:00 under UTC
        // but 1970-01-01T01:00 under UTC+1.
        this(true, LocalDateTime.ofInstant(Instant.ofEpochMilli(until), ZoneId.systemDefault()));
    }

    /**
     * Creates a state which is muted for a specific time.
     *
     * @param until the expiration date
     */
    public DisruptionNotificationState(LocalDateTime until) {
        // A null until gives a state muted indefinitely, equal to MUTED.
        this(true, until);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DisruptionNotificationState that = (DisruptionNotificationState) o;
        return (this.muted == that.muted) && Objects.equals(this.mutedUntil, that.mutedUntil);
    }

    /**
     * Gets the time when it should be un-muted again or {@code null} if it is either not muted or muted indefinitely.
     *
     * @return the time until which it is muted
     * @see #isMuted()
     */
    public LocalDateTime getMutedUntil() {
        // JSON can carry mutedUntil with muted false. It is hidden here but still counted by
        // equals and hashCode.
        return this.muted ? this.mutedUntil : null;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.muted, this.mutedUntil);
    }

    /**
     * Returns whether the notification is muted or not.
     *
     * @return true (muted) or false (not muted)
     */
    public boolean isMuted() {
        return this.muted;
    }


    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The byte order here must match the parcel constructor: muted, presence, then millis.
        parcel.writeByte((byte) (this.muted ? 1 : 0));
        if (null == mutedUntil)
            parcel.writeByte((byte) 0);
        else {
            parcel.writeByte((byte) 1);
            parcel.writeLong(this.mutedUntil.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
        }
    }
}
