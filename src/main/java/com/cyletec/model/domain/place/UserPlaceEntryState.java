/*
 * Immutable snapshot of whether the user is at one user place, with a confidence score and the
 * moment it was taken. It can be read from JSON through the private creator or from an Android
 * Parcel through CREATOR, or built in code with Builder. writeToParcel and the Parcel constructor
 * must keep the same field order: place, instant, score, flag. The score is stored as given, and
 * getScore clamps it only when it is read.
 */
package com.cyletec.model.domain.place;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyletec.internal.ParcelUtils;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.time.Instant;
import java.util.Objects;

import net.jcip.annotations.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class UserPlaceEntryState implements Parcelable {
    /**
     * Android calls this to rebuild instances, and arrays of them, from a Parcel written by
     * writeToParcel.
     */
    public static final Parcelable.Creator<UserPlaceEntryState> CREATOR
            = new Parcelable.Creator<UserPlaceEntryState>() {
        @Override
        public UserPlaceEntryState[] newArray(final int size) {
            return new UserPlaceEntryState[size];
        }

        @Override
        public UserPlaceEntryState createFromParcel(final Parcel in) {
            return new UserPlaceEntryState(in);
        }
    };

    @JsonProperty("place")
    private final UserPlace userPlace;
    @JsonProperty("timestamp")
    private final Instant createdAt;
    /**
     * Raw value, which may lie outside 0..1; equals and hashCode use it unclamped.
     */
    @JsonProperty("score")
    private final double score;
    @JsonProperty("atUserPlace")
    private final boolean atUserPlaceState;

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order here must match the read order in the Parcel constructor, or later
        // fields are read from the wrong bytes.
        userPlace.writeToParcel(dest, flags);
        ParcelUtils.writeInstantNonNull(dest, createdAt);
        dest.writeDouble(score);
        // The flag is sent as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        dest.writeByte((byte) (atUserPlaceState ? 1 : 0));
    }

    private UserPlaceEntryState(final Parcel in) {
        userPlace = ParcelUtils.readParcelableNonNull(in, UserPlace.CREATOR);
        createdAt = ParcelUtils.readInstantNonNull(in);
        score = in.readDouble();
        atUserPlaceState = in.readByte() != 0;
    }

    /**
     * JSON must carry place and timestamp; a missing score or atUserPlace gives 0.0 or false. With
     * NON_DEFAULT, Jackson leaves those default values out when writing.
     */
    @JsonCreator
    private UserPlaceEntryState(
            @JsonProperty(value = "place", required = true)
            final UserPlace place,
            @JsonProperty(value = "timestamp", required = true)
            final Instant createdAt,
            @JsonProperty(value = "score")
            final double score,
            @JsonProperty(value = "atUserPlace")
            final boolean atUserPlace) {
        userPlace = place;
        this.createdAt = createdAt;
        this.score = score;
        atUserPlaceState = atUserPlace;
    }

    public boolean atUserPlace() {
        return atUserPlaceState;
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
        // Scores are compared unclamped, so entries scored 1.5 and 2.0 are unequal even though
        // getScore returns 1.0 for both.
        return atUserPlaceState == that.atUserPlaceState
                && Double.compare(that.score, score) == 0
                && createdAt.equals(that.createdAt)
                && userPlace.equals(that.userPlace);
    }

    public Instant getCreatedAt() {
        return createdAt;
    }

    /**
     * Clamps to the range 0..1, so 1.7 gives 1.0, -0.2 gives 0.0 and 0.45 is returned unchanged.
     */
    public double getScore() {
        final double v = Math.min(score, 1.0);
        return Math.max(0.0, v);
    }

    public UserPlace getUserPlace() {
        return userPlace;
    }

    @Override
    public int hashCode() {

        return Objects.hash(userPlace, score, atUserPlaceState, createdAt);
    }

    /**
     * Defaults are score 0.0, not present and no timestamp until build.
     */
    public static class Builder {
        private final UserPlace place;
        private boolean atPlaceState;
        private Instant creationTime;
        private double score;

        public Builder(final UserPlace place) {
            this.place = place;
        }

        public UserPlaceEntryState build() {
            // The default time is stored back into the builder, so later build calls reuse the
            // same instant instead of taking a new one.
            if (creationTime == null) {
                creationTime = Instant.now();
            }
            return new UserPlaceEntryState(place, creationTime, score, atPlaceState);
        }

        public Builder createdAt(final Instant creationTime) {
            this.creationTime = creationTime;
            return this;
        }

        public Builder presentAtPlace(final boolean atPlace) {
            atPlaceState = atPlace;
            return this;
        }

        public Builder withScore(final double score) {
            this.score = score;
            return this;
        }
    }
}
