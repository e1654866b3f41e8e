package com.cyletec.model.domain.journey;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Represents a seat (and its coach/carriage) in a train on Journey vibes.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class VibeSeat implements Parcelable {
    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<VibeSeat> CREATOR =
            new Parcelable.Creator<VibeSeat>() {
                @Override
                public VibeSeat createFromParcel(Parcel in) {
                    return new VibeSeat(in);
                }

                @Override
                public VibeSeat[] newArray(int size) {
                    return new VibeSeat[size];
                }
            };

    /**
     * Instantiates a new vibe seat object with no restrictions.
     *
     * <p>Used by GSON and Jackson for deserialization.
     */
    private VibeSeat() {
        // Creates a seat with all three fields null. Every getter then returns null.
        this(null, null, null);
    }

    /**
     * Reads in exactly the order writeToParcel writes: seat number, coach, then travel class. Null
     * strings survive the round trip.
     */
    private VibeSeat(@NonNull Parcel in) {
        this.seatNumber = in.readString();
        this.coach = in.readString();
        this.travelClass = in.readString();
    }

    /**
     * Instantiates a new vibe seat.
     *
     * @param seatNumber  the seat number
     * @param coach       the coach
     * @param travelClass the travel class
     */
    public VibeSeat(
            @Nullable String seatNumber,
            @Nullable String coach,
            @Nullable String travelClass) {
        this.seatNumber = seatNumber;
        this.coach = coach;
        this.travelClass = travelClass;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses instanceof, so a subclass instance with the same three values compares equal,
        // unlike VibeRepeating, which compares exact classes.
        if (!(o instanceof VibeSeat)) {
            return false;
        }
        VibeSeat vibeSeat = (VibeSeat)o;
        return Objects.equals(seatNumber, vibeSeat.seatNumber)
                && Objects.equals(coach, vibeSeat.coach)
                && Objects.equals(travelClass, vibeSeat.travelClass);
    }

    /**
     * Gets the coach reserved for the vibe.
     *
     * @return the coach
     */
    @Nullable
    public String getCoach() {
        return coach;
    }

    /**
     * Gets the seat number reserved for the vibe.
     *
     * @return the seat number
     */
    @Nullable
    public String getSeatNumber() {
        return seatNumber;
    }

    /**
     * Gets the travel class e. g. the wagon class reserved for the vibe.
     *
     * @return the travel class
     */
    @Nullable
    public String getTravelClass() {
        return travelClass;
    }

    @Override
    public int hashCode() {
        return Objects.hash(seatNumber, coach, travelClass);
    }

    /**
     * These JSON names must stay in step with what the serializers expect. The fields may be null,
     * and NON_DEFAULT leaves them out of Jackson output.
     */
    @SerializedName("seatNumber")
    @JsonProperty("seatNumber")
    private final String seatNumber;
    @SerializedName("coach")
    @JsonProperty("coach")
    private final String coach;
    @SerializedName("travelClass")
    @JsonProperty("travelClass")
    private final String travelClass;

    /**
     * Keep this order in sync with the Parcel constructor. Reordering would swap the values on
     * read.
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeString(this.seatNumber);
        dest.writeString(this.coach);
        dest.writeString(this.travelClass);
    }
}
