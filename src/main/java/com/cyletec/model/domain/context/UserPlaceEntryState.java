/*
 * Records, for one user place, a score, whether the user is at that place, and a timestamp;
 * UserPlaceState keeps lists of these. The place is treated as always present: JSON marks it
 * required, and writeToParcel and equals call methods on it directly. Parcels carry the place,
 * then the score, the flag as a byte and the timestamp, and the private Parcel constructor reads
 * them back in that same order.
 */
package com.cyletec.model.domain.context;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.place.UserPlace;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import net.jcip.annotations.Immutable;

@Deprecated(forRemoval = true)
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class UserPlaceEntryState implements Parcelable {
    public static final Creator<UserPlaceEntryState> CREATOR = new Creator<UserPlaceEntryState>() {
        @Override
        public UserPlaceEntryState createFromParcel(final Parcel in) {
            return new UserPlaceEntryState(in);
        }

        @Override
        public UserPlaceEntryState[] newArray(final int size) {
            return new UserPlaceEntryState[size];
        }
    };

    @JsonProperty("place")
    private final UserPlace userPlace;
    @JsonProperty("score")
    private final double score;
    @JsonProperty("atUserPlace")
    private final boolean atUserPlace;
    @JsonProperty("timestamp")
    private final long timestamp;

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Called directly on userPlace, so a null place throws NullPointerException here; the
        // place goes first, as the Parcel constructor expects.
        userPlace.writeToParcel(dest, flags);

        dest.writeDouble(score);

        dest.writeByte((byte) (atUserPlace ? 1 : 0));

        dest.writeLong(timestamp);
    }

    private UserPlaceEntryState(final Parcel in) {
        // Reads the place first with the non-null ParcelUtils reader, matching the write order
        // above.
        userPlace = ParcelUtils.readParcelableNonNull(in, UserPlace.CREATOR);
        score = in.readDouble();
        // Nonzero means true; writeToParcel writes only 1 or 0.
        atUserPlace = in.readByte() != 0;
        timestamp = in.readLong();
    }

    /**
     * The place is marked required, so Jackson rejects input without "place", while the other
     * three fall back to 0, false and 0 when missing.
     */
    @JsonCreator
    public UserPlaceEntryState(
            @JsonProperty(value = "place", required = true) final UserPlace place,
            @JsonProperty("score") final double score,
            @JsonProperty("atUserPlace") final boolean atUserPlace,
            @JsonProperty("timestamp") final long timestamp) {
        this.userPlace = place;
        this.score = score;
        this.atUserPlace = atUserPlace;
        this.timestamp = timestamp;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final UserPlaceEntryState that = (UserPlaceEntryState) o;
        // Primitives are compared before the place; Double.compare makes NaN scores equal to each
        // other.
        return atUserPlace == that.atUserPlace &&
               Double.compare(that.score, score) == 0 &&
               timestamp == that.timestamp &&
               userPlace.equals(that.userPlace);
    }

    public double getScore() {
        return score;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public UserPlace getUserPlace() {
        return userPlace;
    }

    @Override
    public int hashCode() {
        // Uses the same four fields as equals, keeping equal objects' hashes equal.
        return Objects.hash(userPlace, score, atUserPlace, timestamp);
    }

    public boolean isAtUserPlace() {
        return atUserPlace;
    }
}
