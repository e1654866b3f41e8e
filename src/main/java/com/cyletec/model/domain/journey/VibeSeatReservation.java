package com.cyletec.model.domain.journey;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cyletec.internal.ParcelUtils;
import com.cyletec.model.domain.place.Poi;
import com.cyletec.model.domain.routing.Stop;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Represents a reservation of one or more seats in carriages (coaches) in a train on Journey vibes
 * between two stations.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
public class VibeSeatReservation implements Parcelable {
    /**
     * Parcelable creator.
     */
    public static final Parcelable.Creator<VibeSeatReservation> CREATOR =
            new Parcelable.Creator<VibeSeatReservation>() {
                @Override
                public VibeSeatReservation createFromParcel(Parcel in) {
                    return new VibeSeatReservation(in);
                }

                @Override
                public VibeSeatReservation[] newArray(int size) {
                    return new VibeSeatReservation[size];
                }
            };

    /**
     * Instantiates a new vibe seat reservation object with no restrictions.
     *
     * <p>Used by GSON and Jackson for deserialization.
     */
    private VibeSeatReservation() {
        // Null seats give an empty list, and the stops stay null, so both stop getters return
        // null.
        this(null, null, null);
    }

    /**
     * Reads in exactly the order writeToParcel writes: seats, the departure stop, then the arrival
     * stop.
     */
    private VibeSeatReservation(@NonNull Parcel in) {
        // Fills the list that the field initializer already created, which runs before this
        // constructor body.
        in.readTypedList(seats, VibeSeat.CREATOR);
        // The stop is read back as a Poi. A value that is not a Stop restores fine, but
        // getFromStop and getToStop then return null for it.
        fromStop = ParcelUtils.readParcelableByClass(in, Poi.class);
        toStop = ParcelUtils.readParcelableByClass(in, Poi.class);
    }

    /**
     * Instantiates a new vibe seat reservation.
     *
     * @param fromStop the departure stop
     * @param toStop   the arrival stop
     * @param seats    the seats to be reserved
     */
    public VibeSeatReservation(
            @Nullable Stop fromStop,
            @Nullable Stop toStop,
            @Nullable List<VibeSeat> seats) {
        this.fromStop = fromStop;
        this.toStop = toStop;
        // Null gives an empty list. The elements are copied in order, so later changes to the
        // caller's list do not reach this object.
        if (seats != null) {
            this.seats.addAll(seats);
        }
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
        if (!(o instanceof VibeSeatReservation)) {
            return false;
        }
        VibeSeatReservation that = (VibeSeatReservation)o;
        // List equality depends on order: the same seats in a different order are not equal.
        return seats.equals(that.seats)
                && Objects.equals(fromStop, that.fromStop)
                && Objects.equals(toStop, that.toStop);
    }

    /**
     * Gets the departure stop.
     *
     * @return the departure stop, or null if it is not a {@link Stop}
     */
    @Nullable
    public Stop getFromStop() {
        // The field is typed Poi while the constructor takes a Stop. Any stored Poi that is not a
        // Stop, such as one restored from a parcel, is reported as null here.
        if (fromStop instanceof Stop) {
            return (Stop)fromStop;
        }
        return null;
    }

    /**
     * Gets all seats reserved for the vibe.
     *
     * @return the seats
     */
    @NonNull
    public List<VibeSeat> getSeats() {
        return Collections.unmodifiableList(seats);
    }

    /**
     * Gets the arrival stop.
     *
     * @return the arrival stop, or null if it is not a {@link Stop}
     */
    @Nullable
    public Stop getToStop() {
        if (toStop instanceof Stop) {
            return (Stop)toStop;
        }
        return null;
    }

    @Override
    public int hashCode() {
        return Objects.hash(seats, fromStop, toStop);
    }

    @SerializedName("seats")
    @JsonProperty("seats")
    private final List<VibeSeat> seats = new ArrayList<>();
    @SerializedName("fromStop")
    @JsonProperty("fromStop")
    private final Poi fromStop;
    @SerializedName("toStop")
    @JsonProperty("toStop")
    private final Poi toStop;

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Keep this order in sync with the Parcel constructor. The stops are written with
        // writeParcelable and read back as Poi.
        dest.writeTypedList(this.seats);
        dest.writeParcelable(this.fromStop, flags);
        dest.writeParcelable(this.toStop, flags);
    }
}
