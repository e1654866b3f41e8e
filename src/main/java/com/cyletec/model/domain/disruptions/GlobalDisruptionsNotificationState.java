/*
 * Records whether disruption notifications are muted and, optionally, until when, as a flag and a
 * long that travel together through Parcels and JSON. Public construction from a long derives the
 * flag from that value. The shared MUTED and NOT_MUTED constants and the deprecated constructor
 * set the flag directly. getMutedUntil exposes the long only while the flag is set.
 */
package com.cyletec.model.domain.disruptions;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

@Deprecated(forRemoval = true)
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class GlobalDisruptionsNotificationState implements Parcelable {
    /**
     * Muted with mutedUntil 0, a combination the long constructor cannot produce, since it reads 0
     * as not muted; getMutedUntil returns 0 for this constant.
     */
    public static final GlobalDisruptionsNotificationState MUTED =
            new GlobalDisruptionsNotificationState(true, 0L);
    public static final GlobalDisruptionsNotificationState NOT_MUTED =
            new GlobalDisruptionsNotificationState(false, 0L);
    public static final Creator<GlobalDisruptionsNotificationState> CREATOR = new Creator<>() {
        @Override
        public GlobalDisruptionsNotificationState createFromParcel(final Parcel parcel) {
            return new GlobalDisruptionsNotificationState(parcel);
        }

        @Override
        public GlobalDisruptionsNotificationState[] newArray(final int size) {
            return new GlobalDisruptionsNotificationState[size];
        }
    };

    @JsonProperty(value = "notificationsMuted")
    @SerializedName(value = "notificationsMuted")
    private final boolean notificationsMuted;
    /**
     * Left out of JSON when it is 0, the default for a long.
     */
    @JsonInclude(value = JsonInclude.Include.NON_DEFAULT)
    @JsonProperty(value = "mutedUntil")
    @SerializedName(value = "mutedUntil")
    private final long mutedUntil;

    @Override
    public int describeContents() {
        return 0;
    }

    private GlobalDisruptionsNotificationState() {
        this(0L);
    }

    public GlobalDisruptionsNotificationState(final long mutedUntil) {
        // Any positive value mutes: 1700 gives muted true, while 0 or a negative value gives muted
        // false with that value still stored.
        this.notificationsMuted = mutedUntil > 0;
        this.mutedUntil = mutedUntil;
    }

    private GlobalDisruptionsNotificationState(final Parcel parcel) {
        this.notificationsMuted = parcel.readByte() != 0;
        this.mutedUntil = parcel.readLong();
    }

    private GlobalDisruptionsNotificationState(final boolean notificationsMuted,
                                               final long mutedUntil) {
        this.notificationsMuted = notificationsMuted;
        this.mutedUntil = mutedUntil;
    }

    @Deprecated
    public GlobalDisruptionsNotificationState(final boolean notificationsMuted,
                                              final Long mutedUntil) {
        // A null mutedUntil is stored as 0, so (true, null) behaves like MUTED.
        this(notificationsMuted, mutedUntil == null ? 0L : mutedUntil);
    }

    public boolean areNotificationsMuted() {
        return this.notificationsMuted;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }

        final GlobalDisruptionsNotificationState that =
                (GlobalDisruptionsNotificationState) o;
        // Objects.equals boxes both longs and compares their values, so this gives the same result
        // as a plain == on mutedUntil.
        return this.notificationsMuted == that.notificationsMuted
                && Objects.equals(this.mutedUntil, that.mutedUntil);
    }

    public Long getMutedUntil() {
        // Returns null while not muted even when a nonzero value is stored, as with the long
        // constructor given a negative number.
        return this.notificationsMuted ? this.mutedUntil : null;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.notificationsMuted, this.mutedUntil);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The flag is written as one byte, 1 or 0, before the long; the Parcel constructor reads
        // them back in that order.
        dest.writeByte((byte) (this.notificationsMuted ? 1 : 0));
        dest.writeLong(this.mutedUntil);
    }
}
