package com.cyletec.model.domain.routing;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.gson.annotations.SerializedName;

import java.util.Objects;

import net.jcip.annotations.Immutable;

/**
 * Plan constraints.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_DEFAULT)
@Immutable
public class RoutingConstraints implements Parcelable {

    @SerializedName("fromId")
    @JsonProperty("fromId")
    private final String fromId;

    @SerializedName("toId")
    @JsonProperty("toId")
    private final String toId;

    @SerializedName("departureTimestampPlanned")
    @JsonProperty("departureTimestampPlanned")
    private final long departureTimestampPlanned;

    @SerializedName("arrivalTimestampPlanned")
    @JsonProperty("arrivalTimestampPlanned")
    private final long arrivalTimestampPlanned;

    /**
     * Uses empty ids and zero timestamps. With class-level NON_DEFAULT, Jackson compares against
     * this default instance and leaves out properties equal to it.
     */
    private RoutingConstraints() {
        this("", "", 0, 0);
    }

    private RoutingConstraints(final Parcel parcel) {
        // Ids may be null, as with the public constructor. Read order matches writeToParcel.
        this.fromId = parcel.readString();
        this.toId = parcel.readString();
        this.departureTimestampPlanned = parcel.readLong();
        this.arrivalTimestampPlanned = parcel.readLong();
    }

    /**
     * Creates plan constraints.
     *
     * @param fromId                   POI id of the source location.
     * @param toId                     POI id of the destination location.
     * @param departureTimestampPlanned Timestamp, when the source location must be left
     * @param arrivalTimestampPlanned   Timestamp, when the destination location must be arrived
     */
    public RoutingConstraints(final String fromId,
                              final String toId,
                              final long departureTimestampPlanned,
                              final long arrivalTimestampPlanned) {
        // Values are stored as given. Ids are not null-checked, and departure is not required to
        // come before arrival.
        this.fromId = fromId;
        this.toId = toId;
        this.departureTimestampPlanned = departureTimestampPlanned;
        this.arrivalTimestampPlanned = arrivalTimestampPlanned;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        final RoutingConstraints constraints = (RoutingConstraints) obj;
        // Compares ids with Objects.equals, so either instance's ids may be null.
        return Objects.equals(fromId, constraints.fromId) &&
                Objects.equals(toId, constraints.toId) &&
                departureTimestampPlanned == constraints.departureTimestampPlanned &&
                arrivalTimestampPlanned == constraints.arrivalTimestampPlanned;
    }

    /**
     * Get the timestamp, when be arrived at the destination POI.
     *
     * @return The timestamp, when be arrived at the destination POI
     */
    public long getArrivalTimestampPlanned() {
        return arrivalTimestampPlanned;
    }

    /**
     * Get the timestamp, when the source POI must be left.
     *
     * @return The timestamp, when the source POI must be left.
     */
    public long getDepartureTimestampPlanned() {
        return departureTimestampPlanned;
    }

    /**
     * Get the ID of the source POI.
     *
     * @return The ID of the source POI.
     */
    public String getFromId() {
        return fromId;
    }

    /**
     * Get the ID of the destination POI.
     *
     * @return The ID of the destination POI.
     */
    public String getToId() {
        return toId;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals. The timestamps are boxed to Long for hashing.
        return Objects.hash(fromId, toId, departureTimestampPlanned, arrivalTimestampPlanned);
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Order must match the Parcel constructor: fromId, toId, departure, arrival.
        dest.writeString(this.fromId);
        dest.writeString(this.toId);
        dest.writeLong(this.departureTimestampPlanned);
        dest.writeLong(this.arrivalTimestampPlanned);
    }

    public static final Creator<RoutingConstraints> CREATOR = new Creator<RoutingConstraints>() {
        @Override
        public RoutingConstraints createFromParcel(final Parcel in) {
            return new RoutingConstraints(in);
        }

        @Override
        public RoutingConstraints[] newArray(final int size) {
            return new RoutingConstraints[size];
        }
    };

}
